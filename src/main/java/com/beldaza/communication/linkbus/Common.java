package com.beldaza.communication.linkbus;

import com.beldaza.devices.SimpleIP;
import com.beldaza.devices.SimpleIPError;
import com.beldaza.storage.SimpleIPConfig;

import java.io.IOException;

/**
 * Common commands of LinkBus channels
 *
 */
public class Common extends SimpleIP {
    /**
     * Constructor
     * @param transport	Transport configuration
     */
    protected Common(SimpleIPConfig transport) {
        super(transport);
    }
    
    /**
     * Constructor
     * @param ip	IP address
     */
    protected Common(byte[] ip) {
        super(ip);
    }
    
    /**
     * Set Target power supply
     * @param activate	Activate power
     * @return	True if power is activated
     * @throws IOException
     */
    public boolean setVTG(boolean activate) throws IOException {
        return sendCommand(0x101, new byte[] {(byte)(activate ? 0x01 : 0x00)});
    }

    /**
     * Toggle Target power supply
     * @return	True if power is activated
     * @throws IOException
     */
    public boolean toggleVTG() throws IOException {
        return sendCommand(0x101, new byte[] {(byte)(0x02)});
    }

    /**
     * Set Target reset
     * @param resetActive	Reset is activated
     * @return	Reset is activated
     * @throws IOException
     */
    public boolean setReset(boolean resetActive) throws IOException {
        return sendCommand(0x102, new byte[] {(byte)(resetActive ? 0x01 : 0x00)});
    }

    /**
     * Toggle Target reset
     * @return	Reset is activated
     * @throws IOException
     */
    public boolean toggleReset() throws IOException {
        return sendCommand(0x102, new byte[] {(byte)(0x02)});
    }

    /**
     * Toggle Target reset with access delay
     * @param delayMS	Access delay
     * @return	True if channel configuration success
     * @throws IOException
     */
    public boolean toggleReset(int delayMS) throws IOException {
        return sendCommand(0x103, new byte[] {(byte)(delayMS & 0xFF), (byte)((delayMS >> 8) & 0xFF)});
    }
    
    /**
     * Is Target power supply activated ?
     * @return	Power is activated
     * @throws IOException
     */
    public boolean isVTGOn() throws IOException {
        return sendCommand(0x104, null);
    }

    /**
     * Is Target in reset ?
     * @return	Target is in reset
     * @throws IOException
     */
    public boolean isResetOn() throws IOException {
        return sendCommand(0x105, null);
    }
    
    /**
     * Write to memory
     * @param adr
     * @param data
     * @param blockSize
     * @return
     * @throws IOException
     */
    public int memoryWrite(int adr, byte[] data, int blockSize) throws IOException {
        int result = 0;
        if(data != null) {
            byte[] content = new byte[6 + data.length];
            content[0] = (byte)(adr & 0xFF);
            content[1] = (byte)((adr >> 8) & 0xFF);
            content[2] = (byte)((adr >> 16) & 0xFF);
            content[3] = (byte)((adr >> 24) & 0xFF);
            content[4] = (byte)(blockSize & 0xFF);
            content[5] = (byte)((blockSize >> 8) & 0xFF);
            System.arraycopy(data, 0, content, 6, data.length);
            byte[] r = request(0x106, content);
            if(r != null && r.length > 1) {
                result |= r[0]&0xFF; result<<=8;
                result |= r[1]&0xFF;
            }
        }
        return result;
    }

    /**
     * Read from memory
     * @param adr
     * @param size
     * @param blockSize
     * @return
     * @throws IOException
     */
    public byte[] memoryRead(int adr, int size, int blockSize) throws IOException {
        if(size > getDataSizeLimit())
            throw new IOException(SimpleIPError.DATA_LIMIT.getMessage());
        return request(0x107, new byte[] {(byte)(adr & 0xFF), (byte)((adr >> 8) & 0xFF), (byte)((adr >> 16) & 0xFF), (byte)((adr >> 24) & 0xFF),
                (byte)(size & 0xFF), (byte)((size >> 8) & 0xFF), (byte)(blockSize & 0xFF), (byte)((blockSize >> 8) & 0xFF)});
    }

    /**
     * Erase memory
     * @return
     * @throws IOException
     */
    public boolean memoryErase() throws IOException {
        return sendCommand(0x108, null);
    }
}
