package com.beldaza.devices;

import _1.DeviceLink;
import _1.ProtocolException;

import com.beldaza.storage.SimpleIPConfig;

import java.io.IOException;

public class SimpleIP {

    // SimpleIP communication layer
    protected final DeviceLink link;

    // Open flag
    public boolean opened = false;

    /**
     * This flag goes with every sendCommand and request, while send() always passes false.
     */
    protected boolean locked = false;

    protected SimpleIPError lastError = SimpleIPError.NONE;

    /**
     * Allocate SimpleIP object using specified IP
     * 
     * @param deviceIp
     *            device IP (4 bts Ipv4 or 8/16 or more bits Ipv6 address)
     */
    protected SimpleIP(byte[] deviceIp) {
        this.link = new DeviceLink(deviceIp);
    }

    /**
     * Allocate SimpleIP object using specified configuration
     * 
     * @param config
     *            SimpleIP configuration (IP, timeout and lock mode)
     */
    protected SimpleIP(SimpleIPConfig config) {
        this.link = new DeviceLink(config.getIp());
        this.link.setTimeout(config.getTimeout());
        this.locked = config.getLock();
    }

    // --------------------------------------------------------------------------
    // SimpleIP Connection

    /**
     * Get the last error state
     * 
     * @return last error state
     */
    public SimpleIPError getLastError() {
        return lastError;
    }

    /**
     * Get the related error to the IO exception
     * 
     * @param exception
     *            IO exception
     * @return related error
     */
    public static SimpleIPError getError(IOException exception) {
        // Subclasses classify failures by this message round trip, so exception messages must
        // match SimpleIPError messages exactly.
        if (exception != null) {
            String message = exception.getMessage();
            return SimpleIPError.fromMessage(message);
        }
        return SimpleIPError.NONE;
    }

    /**
     * Set the lock mode
     * 
     * @param lock
     *            Lock state
     */
    public void setLock(boolean lock) {
        this.locked = lock;
    }

    /**
     * Set the timeout
     * 
     * @param timeout
     *            Timeout in ms
     */
    public void setTimeout(int timeout) {
        this.link.setTimeout(timeout);
    }

    /**
     * Get the lock mode
     * 
     * @return Lock state
     */
    public boolean isLock() {
        return this.locked;
    }

    /**
     * Check open state
     * 
     * @return open state
     */
    public boolean isOpen() {
        // Open is reported only while the link is also up. The opened flag alone is not enough.
        if (this.link.isOpen()) {
            return this.opened;
        } else {
            return false;
        }
    }

    /**
     * Close connection
     */
    public void close() {
        this.opened = false;
        // lastError is reset to NONE, so after a code 5 close getLastError() reports NONE and
        // CLOSED reaches callers only through the exception message.
        this.lastError = SimpleIPError.NONE;
        this.link.close();
    }

    // --------------------------------------------------------------------------
    // Base functions

    /**
     * Get the device version
     * 
     * @return Device version
     */
    public int getVersion() {
        return this.link.getVersion();
    }

    /**
     * Get the device data limit
     * 
     * @return Limit in byte
     */
    public int getDataSizeLimit() {
        return this.link.getDataSizeLimit();
    }

    /**
     * Send command, check response (must be null)
     * 
     * @param commandCode
     *            Command code
     * @param commandData
     *            Command data
     * @throws IOException
     */
    protected boolean sendCommand(int commandCode, byte[] commandData) throws IOException {
        boolean res = false;
        try {
            byte[] response = this.link.request(commandCode, commandData, this.locked);
            // Success means a null or empty response. Any returned data makes this false without
            // throwing.
            if (response == null || response.length == 0) {
                res = true;
            }
        } catch (ProtocolException ex) {
            throw toIOException(ex);
        }
        return res;
    }

    /**
     * Send command, get the data response
     * 
     * @param commandCode
     *            Command code
     * @param commandData
     *            Command data
     * @return Response Data
     * @throws IOException
     */
    protected byte[] request(int commandCode, byte[] commandData) throws IOException {
        byte[] res = null;
        try {
            res = this.link.request(commandCode, commandData, this.locked);
        } catch (ProtocolException ex) {
            throw toIOException(ex);
        }
        return res;
    }

    /**
     * Send ack command (no throw error)
     * 
     * @param commandCode
     *            Command code
     * @param commandData
     *            Command data
     */
    protected void send(int commandCode, byte[] commandData) {
        try {
            this.link.request(commandCode, commandData, false);
        } catch (ProtocolException ex) {
            // The converted exception is discarded, so send never throws. Only its effects on
            // lastError and the connection remain.
            toIOException(ex);
        }
    }

    /**
     * Wait for the data the device pushes for a command
     * 
     * @param commandCode
     *            Command code
     * @param timeout
     *            Timeout in ms
     * @return Response data
     * @throws IOException
     */
    protected byte[] requestRange(int commandCode, int timeout) throws IOException {
        byte[] res = null;
        try {
            res = this.link.receive(commandCode, timeout);
        } catch (ProtocolException ex) {
            throw toIOException(ex);
        }
        return res;
    }

    /**
     * Convert and return and IO exception
     * 
     * @param link_exception
     *            SimpleIP transport exception
     * @return IO Exception
     */
    private IOException toIOException(ProtocolException link_exception) {
        if (link_exception != null) {
            int code = link_exception.getError().getCode();
            // CLOSED (code 5) closes this connection. The opened flag is cleared first, so a subclass
            // close sends no closing command to the closed link. Other codes are stored in lastError,
            // and codes with no entry map to NONE.
            if (code == SimpleIPError.CLOSED.getCode()) {
                this.opened = false;
                this.close();
                return new IOException(SimpleIPError.CLOSED.getMessage());
            } else {
                this.lastError = SimpleIPError.fromCode(code);
            }
        }
        // With a null argument, the message of the previous lastError is reused.
        return new IOException(lastError.getMessage());
    }
}
