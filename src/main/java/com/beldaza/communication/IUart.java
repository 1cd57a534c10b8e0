package com.beldaza.communication;

import java.io.IOException;

/**
 * A serial UART channel
 *
 */
public interface IUart extends IChannelIO {
    /**
     * Open the UART
     * @return True if the UART is opened
     * @throws IOException
     */
    boolean open() throws IOException;

    /**
     * Set the serial parameters
     * @param baudRate Baud rate
     * @param dataBits Data bits
     * @param stopBits Stop bits
     * @param parity Parity
     * @throws IOException
     */
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /**
     * Close the UART
     */
    void close();

    /**
     * Is the UART opened ?
     * @return Open state
     */
    boolean isOpen();
}
