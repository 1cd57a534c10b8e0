/*
 * Exposes one pin of an IO port as streams made anew on each call: a read asks the port for one
 * value of this pin, and a write sends the given slice to it.
 */
package com.beldaza.communication.linkbus.channel;

import com.beldaza.communication.IChannelIO;
import com.beldaza.communication.linkbus.IOPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * One pin of an IO port as a channel
 *
 */
public class IOPin implements IChannelIO {
    private final IOPort port;
    private final int pinNumber;

    public IOPin(IOPort port, int pinNumber) {
        this.port = port;
        this.pinNumber = pinNumber;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] value = port.read(pinNumber, 1);
                // A null or empty answer is reported as end of stream, and a value as 0..255.
                return (value == null || value.length == 0) ? -1 : value[0] & 0xFF;
            }
        };
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] data, int offset, int length) throws IOException {
                // Only offset to offset + length is copied, so the port never sees the rest of the
                // caller's array.
                port.write(pinNumber, Arrays.copyOfRange(data, offset, offset + length));
            }
        };
    }
}
