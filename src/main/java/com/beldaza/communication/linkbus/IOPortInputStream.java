/*
 * Adapts an IO port to InputStream: each read asks the port for up to the requested count of
 * values, copies what fits and reports -1 when the port gives nothing, and closing the stream
 * closes the port.
 */
package com.beldaza.communication.linkbus;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream of an IO port: each read asks the port for its digital values
 *
 */
class IOPortInputStream extends InputStream {
    private final IOPort port;

    IOPortInputStream(IOPort port) {
        this.port = port;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // The byte is masked to 0..255 so that a value 0xFF is not taken for end of stream.
        return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
    }

    @Override
    public int read(byte[] data, int offset, int length) throws IOException {
        if (length == 0)
            return 0;
        byte[] values = port.read(length);
        if (values == null || values.length == 0)
            return -1;
        int count = Math.min(length, values.length);
        System.arraycopy(values, 0, data, offset, count);
        return count;
    }

    @Override
    public void close() {
        port.closeInternal();
    }
}
