package _1;

import java.io.InputStream;

/**
    Byte FIFO read as an input stream: bytes appended by one thread are taken by another. An empty
    FIFO reads as -1 at once.
*/
public class ByteFifo extends InputStream {

    private byte[] bytes = new byte[0];

    /**
        Append data at the end of the FIFO
        @param data the data
    */
    public synchronized void append(byte[] data) {
        byte[] joined = new byte[bytes.length + data.length];
        System.arraycopy(bytes, 0, joined, 0, bytes.length);
        System.arraycopy(data, 0, joined, bytes.length, data.length);
        bytes = joined;
    }

    @Override
    public synchronized int available() {
        return bytes.length;
    }

    @Override
    public synchronized int read() {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
    }

    @Override
    public synchronized int read(byte[] data, int offset, int length) {
        if (length == 0) {
            return 0;
        }
        int count = Math.min(length, bytes.length);
        if (count == 0) {
            return -1;
        }
        System.arraycopy(bytes, 0, data, offset, count);
        byte[] rest = new byte[bytes.length - count];
        System.arraycopy(bytes, count, rest, 0, rest.length);
        bytes = rest;
        return count;
    }

}
