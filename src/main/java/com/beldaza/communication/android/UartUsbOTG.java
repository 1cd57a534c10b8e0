/*
 * Serial link to a USB device through the usb-serial driver library. The constructor finds the
 * device, checks permission, opens a connection and takes the first port of the matched driver.
 * open() opens that port, sends any serial settings stored earlier and starts the reader loop,
 * which fills the buffer behind getInputStream(); writes go out byte by byte through the writer.
 * close() clears the opened flag, which also ends the reader loop.
 */
package com.beldaza.communication.android;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.beldaza.communication.IUart;
import com.beldaza.tools.android.USBOTGSystem;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Communication over Serial Port through USB OTG
 *
 */
public class UartUsbOTG implements IUart {
    private final UsbDeviceConnection connection;
    private final UsbWriter writer;
    private final UsbReader reader;
    final UsbSerialPort port;
    boolean opened = false;
    /**
     * Passed as the timeout to every port read in the reader and every port write in the writer.
     */
    int timeout = 500;

    /**
     * Constructor
     * @param deviceName	Device descriptor
     * @param context	Android Context
     * @throws IOException
     */
    public UartUsbOTG(String deviceName, Context context) throws IOException {
        final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        UsbDevice device = deviceList.get(deviceName);
        if (device != null) {
            if (!USBOTGSystem.isDeviceAllowed(device, context)) {
                // The permission request is sent but construction still fails, so the caller must
                // build a new instance once access is granted.
                USBOTGSystem.requestPermission(device, context);
                throw new IOException("Device access permission denied");
            }

            // Find all available drivers from attached devices.
            UsbSerialProber prober = new UsbSerialProber(UsbSerialProber.getDefaultProbeTable());
            UsbDeviceConnection tmpConnection = usbManager.openDevice(device);
            if (tmpConnection != null) {
                UsbSerialDriver driver = prober.probeDevice(device);
                if (driver != null) {
                    connection = tmpConnection;

                    List<UsbSerialPort> ports = driver.getPorts();
                    // Only the first port of a multi-port driver is used.
                    port = ports.get(0);

                    // Reader and writer keep this instance to reach port, opened and timeout.
                    reader = new UsbReader(this);
                    writer = new UsbWriter(this);

                } else {
                    // Closes the connection opened above so it is not left open when no driver
                    // matches the device.
                    tmpConnection.close();
                    throw new IOException("Device not compatible (driver not found)");
                }
            } else {
                throw new IOException("Device not connected");
            }

        } else
            throw new IOException("Device not found");

    }

    /**
     * Open the stream
     */
    @Override
    public boolean open() throws IOException {
        port.open(connection);
        // Set before applyParameters, because that method does nothing while the port is closed.
        opened = true;
        applyParameters();
        // A new thread each time, so the port can be opened again after close
        new Thread(this.reader).start();
        return opened;
    }

    /**
     * Close the stream
     */
    @Override
    public void close() {
        try {
            // Cleared first so the reader loop stops even if port.close throws; that exception is
            // ignored.
            opened = false;
            this.port.close();
        } catch (IOException e) {
        }
    }

    /**
     * Is the stream opened ?
     */
    @Override
    public boolean isOpen() {
        return this.opened;
    }

    private int baudRate;
    private int stopBits;
    private int parity;
    private int dataBits;
    /**
     * Bit 0x01 marks serial settings stored by setParameters but not yet sent to the port.
     */
    private int pendingFlags = 0;

    /**
     * Set the Serial parameters
     */
    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        this.baudRate = baudRate;
        this.stopBits = stopBits;
        this.parity = parity;
        this.dataBits = dataBits;
        // Called before open, the settings only wait here and open() sends them; called after
        // open, they are sent at once.
        pendingFlags |= 0x01;
        applyParameters();
    }

    /**
     * Get the OutputStream to write datas
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        if (opened)
            return this.writer;
        else
            throw new IOException("Stream is closed");

    }

    /**
     * Get InputStream to read datas
     */
    @Override
    public InputStream getInputStream() throws IOException {
        // The reader and its buffer are created once, so bytes left from an earlier session can
        // still be read after reopening.
        if (opened)
            return this.reader.getStream();
        else
            throw new IOException("Stream is closed");
    }

    /**
     * Get the list of available Serial Communication devices
     * 
     * @param context	Android Context
     * @return	Names of the available devices
     */
    public static String[] list(Context context) {
        Vector<String> v = new Vector<String>();
        final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Devices without a matching driver are left out, so each listed name is one the
        // constructor can look up.
        List<UsbSerialDriver> l = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
        for (UsbSerialDriver driver : l) {
            if (driver != null && driver.getDevice() != null)
                v.add(driver.getDevice().getDeviceName());
        }
        String[] result = new String[v.size()];
        v.toArray(result);
        return result;
    }

    private void applyParameters() throws IOException {
        if (this.opened) {
            if ((pendingFlags & 0x01) != 0)
                this.port.setParameters(this.baudRate, dataBits, stopBits, parity);
            // Cleared only while open, so a change made while closed survives until open().
            pendingFlags = 0;
        }
    }
}
