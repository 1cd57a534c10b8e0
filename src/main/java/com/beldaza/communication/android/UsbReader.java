/*
 * Background loop that copies bytes read from the owner's port into a FIFO buffer, which is the
 * stream handed out by getInputStream; it runs while the owner stays open.
 */
package com.beldaza.communication.android;

import _1.ByteFifo;

import java.io.IOException;
import java.io.InputStream;

class UsbReader extends Thread {
    final UartUsbOTG owner;
    UsbReader(UartUsbOTG owner) {
        this.owner = owner;
    }

    ByteFifo buffer = new ByteFifo();
    
    protected InputStream getStream() throws IOException {
        return buffer;
    }
    
    @Override
    public void run() {
        while(owner.opened) {
            try {
                byte[] data = new byte[1024];
                int r = owner.port.read(data, owner.timeout);
                if(r > 0) {
                    byte[] tmp = new byte[r];
                    System.arraycopy(data, 0, tmp, 0, r);
                    buffer.append(tmp);
                }
                Thread.sleep(0, 100);
            } catch (Exception e) {
                // Any failure closes the owner, which clears opened and ends the loop.
                owner.close();
                e.printStackTrace();
            }
        }
    }
}
