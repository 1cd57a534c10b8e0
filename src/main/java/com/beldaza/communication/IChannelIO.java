package com.beldaza.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A simple channel input/output
 *
 */
public interface IChannelIO {
    /**
     * Get the output stream
     * 
     * @return OutputStream
     * @throws IOException
     */
    OutputStream getOutputStream() throws IOException;
    
    /**
     * Get the input stream
     * @return InputStream
     * @throws IOException
     */
    InputStream getInputStream() throws IOException;
}
