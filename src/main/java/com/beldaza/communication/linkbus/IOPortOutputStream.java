package com.beldaza.communication.linkbus;

import com.beldaza.communication.BufferedIPOutputStream;

import java.io.IOException;

/**
 * Output stream of an IO port: buffered up to the data size limit, then written to the port
 *
 */
class IOPortOutputStream extends BufferedIPOutputStream {
    private final IOPort port;

    IOPortOutputStream(IOPort port) {
        super(port);
        this.port = port;
    }

    @Override
    public void flush() throws IOException {
        byte[] data;
        while ((data = takeBuffer()) != null && data.length > 0)
            port.write(data);
    }

    @Override
    public void close() throws IOException {
        flush();
        port.closeInternal();
    }
}
