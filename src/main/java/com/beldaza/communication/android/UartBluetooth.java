package com.beldaza.communication.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.beldaza.communication.IUart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

/**
 * Uart communication over Bluetooth Serial Port Profile
 *
 */
public class UartBluetooth implements IUart {
    private final static UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket socket;
    private boolean opened = false;

    /**
     * Init the device for communication
     * 
     * @param deviceName Bluetooth device name
     * @throws IOException
     */
    public UartBluetooth(String deviceName) throws IOException {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {

            // Search for device
            BluetoothDevice device = null;
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            for (BluetoothDevice d : pairedDevices) {
                if (d.getName().equals(deviceName)) {
                    device = d;
                    break;
                }
            }
            if (device != null) {
                // Get a BluetoothSocket for a connection with the
                // given BluetoothDevice
                socket = device.createRfcommSocketToServiceRecord(SERIAL_UUID);
            } else
                throw new IOException("Device not found");
        } else
            throw new IOException("Bluetooth adapter not found");
    }

    /**
     * Open the device
     */
    @Override
    public boolean open() throws IOException {
        // Connect the device through the socket. This will block
        // until it succeeds or throws an exception
        socket.connect();
        opened = true;
        return opened;
    }

    /**
     * Set parameters for Serial UART; the parameters are not applied over Bluetooth
     */
    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
    }

    /**
     * Close the connection
     */
    @Override
    public void close() {
        try {
            opened = false;
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Is the device opened ?
     */
    @Override
    public boolean isOpen() {
        return this.opened;
    }

    /**
     * Get the input stream
     */
    @Override
    public InputStream getInputStream() throws IOException {
        if (opened)
            return socket.getInputStream();
        else
            throw new IOException("Stream is closed");
    }

    /**
     * Get the output stream
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        if (opened)
            return socket.getOutputStream();
        else
            throw new IOException("Stream is closed");
    }

    /**
     * Get the list of paired Bluetooth devices
     * 
     * @return	Names of the paired devices
     */
    public static String[] list() {
        Vector<String> v = new Vector<String>();
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                // Search for device
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice d : pairedDevices) {
                    v.add(d.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] result = new String[v.size()];
        v.toArray(result);
        return result;
    }

}
