/*
 * OutputStream that sends each byte to the owner's port as its own one-byte write, with no
 * buffering.
 */
package com.beldaza.communication.android;

import java.io.IOException;
import java.io.OutputStream;

class UsbWriter extends OutputStream {
    final UartUsbOTG owner;
    UsbWriter(UartUsbOTG owner) {
        this.owner = owner;
    }

    @Override
    public void write(int oneByte) throws IOException {
        // Send data through USB
        try {
            byte[] d = new byte[1];
            d[0] = (byte) oneByte;
            owner.port.write(d, owner.timeout);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            this.close();
            throw new IOException("Stream is closed");
        }
    }
    
    @Override
    public void flush() throws IOException {
        //No cache, so nothing to do
    }
}
