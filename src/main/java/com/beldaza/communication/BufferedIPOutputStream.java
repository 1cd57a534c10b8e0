package com.beldaza.communication;

import _1.ByteFifo;

import com.beldaza.devices.SimpleIP;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A buffered output stream that flushes once the SimpleIP data size limit is reached
 *
 */
public class BufferedIPOutputStream extends OutputStream {
	/**
	 * Data buffer
	 */
    protected ByteFifo buffer = new ByteFifo();
    private SimpleIP ip; 
    
    /**
     * Constructor
     * @param ip	SimpleIP for buffer flush
     */
    protected BufferedIPOutputStream(SimpleIP ip){
        this.ip = ip;
    }

    /**
     * Write byte to output buffer
     */
    @Override
    public void write(int b) throws IOException {
        synchronized (buffer) {
            buffer.append(new byte[] {(byte) (b & 0xFF)});
        }
        if (buffer.available() >= ip.getDataSizeLimit())
            flush();
    }
    
    /**
     * Take buffered data, at most the SimpleIP data size limit, out of the buffer.
     * @return	Buffered data, or null if the buffer is empty
     * @throws IOException
     */
    protected byte[] takeBuffer() throws IOException {
        byte[] data = null;
        synchronized (buffer) {
            int available = buffer.available();
            if (available > 0) {
                if (available > ip.getDataSizeLimit())
                    available = ip.getDataSizeLimit();
                data = new byte[available];
                buffer.read(data, 0, data.length);
            }
        }
        return data;
    }
}
