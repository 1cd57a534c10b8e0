package com.beldaza.communication.android;

import _1._29;

import java.io.IOException;
import java.io.InputStream;

class UsbReader extends Thread {
    final UartUsbOTG owner;
    UsbReader(UartUsbOTG owner) {
        this.owner = owner;
    }

    _29 buffer = new _29();
    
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
                    buffer._95(tmp);
                }
                Thread.sleep(0, 100);
            } catch (Exception e) {
                owner.close();
                e.printStackTrace();
            }
        }
    }
}
