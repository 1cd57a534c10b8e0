/*
 * Stand-in for the usb-serial-for-android library, which no registry here serves: a driver whose one
 * port is a loopback plug, every byte written coming back to be read. Not in the jar.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

class LoopbackSerialDriver implements UsbSerialDriver {

    private final UsbDevice device;
    private final UsbSerialPort port = new LoopbackPort();

    LoopbackSerialDriver(UsbDevice device) {
        this.device = device;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    private static class LoopbackPort implements UsbSerialPort {
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();
        private boolean opened;

        @Override
        public synchronized void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null) {
                throw new IOException("No connection");
            }
            opened = true;
        }

        @Override
        public synchronized void close() {
            opened = false;
            notifyAll();
        }

        @Override
        public synchronized void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // The library's ports send these four settings to the device; this stub ignores them
            // and only checks that the port is open.
            checkOpen();
        }

        @Override
        public synchronized int read(byte[] dest, int timeoutMillis) throws IOException {
            checkOpen();
            long end = System.currentTimeMillis() + timeoutMillis;
            while (opened && line.size() == 0 && System.currentTimeMillis() < end) {
                try {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            byte[] pending = line.toByteArray();
            int count = Math.min(dest.length, pending.length);
            System.arraycopy(pending, 0, dest, 0, count);
            line.reset();
            line.write(pending, count, pending.length - count);
            return count;
        }

        @Override
        public synchronized void write(byte[] src, int timeoutMillis) throws IOException {
            checkOpen();
            line.write(src, 0, src.length);
            notifyAll();
        }

        private void checkOpen() throws IOException {
            if (!opened) {
                throw new IOException("Port not open");
            }
        }
    }
}
