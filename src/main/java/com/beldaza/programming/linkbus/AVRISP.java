/*
 * Converts named memory operations into SimpleIP commands and encodes addresses and sizes low byte
 * first. A successful open sets opened, which close checks before it sends two zero bytes on
 * command 8191 and then calls SimpleIP's close. Reads return request's bytes and writes return
 * sendCommand's boolean. Unknown names produce an empty array or false.
 */
package com.beldaza.programming.linkbus;

import com.beldaza.devices.SimpleIP;
import com.beldaza.programming.IProgramming;
import com.beldaza.storage.SimpleIPConfig;

import java.io.IOException;

public class AVRISP extends SimpleIP implements IProgramming
{
    public static final String MEMORY_DEVID = "DEVID";
    public static final String MEMORY_FLASH = "FLASH";
    public static final String MEMORY_EEPROM = "EEPROM";
    public static final String MEMORY_FUSES = "FUSES";

    public AVRISP(byte[] devIDBytes)
    {
        super(devIDBytes);
    }

    public AVRISP(SimpleIPConfig devIPConfig)
    {
        super(devIPConfig);
    }

    public boolean open() throws IOException
    {
        // The second payload byte, 0x10 here, sets this open apart from the 0x20 and 0x30 that
        // AVRHVPP and AVRHVSP send with the same leading 2.
        opened = sendCommand(8191, new byte[] { 2, 0x10 });
        return opened;
    }

    public void close()
    {
        if (opened)
            send(8191, new byte[2]);
        super.close();
    }

    /**
     * Unlike AVRHVPP and AVRHVSP, memoryType is ignored: every call, null or not, sends erase
     * command 532.
     */
    public boolean erase(String memoryType) throws IOException
    {
        return sendCommand(532, null);
    }

    public String[] getMemories()
    {
        return new String[] { MEMORY_DEVID, MEMORY_FLASH, MEMORY_EEPROM, MEMORY_FUSES };
    }

    /**
     * FUSES is read at any address, and DEVID and FUSES ignore address and size. FLASH address
     * 0x00012000 with size 128 is sent as 00 20 01 00 80 00.
     */
    public byte[] read(String memoryType, int address, int size) throws IOException
    {
        byte[] data = new byte[0];
        if (memoryType == null)
            return data;
        else if (memoryType.equals(MEMORY_DEVID))
            data = request(533, null);
        else if (memoryType.equals(MEMORY_FLASH))
            data = request(535, new byte[] { (byte) (address & 0xFF), (byte) ((address >> 8) & 0xFF),
                    (byte) ((address >> 16) & 0xFF), (byte) ((address >> 24) & 0xFF), (byte) (size & 0xFF),
                    (byte) ((size >> 8) & 0xFF) });
        else if (memoryType.equals(MEMORY_EEPROM))
            data = request(537, new byte[] { (byte) (address & 0xFF), (byte) ((address >> 8) & 0xFF),
                    (byte) (size & 0xFF), (byte) ((size >> 8) & 0xFF) });
        else if (memoryType.equals(MEMORY_FUSES))
            data = request(539, null);
        return data;
    }

    /**
     * Sends the low byte of address followed by the fuse bytes on command 540. FLASH and EEPROM
     * return false here because writeSector writes them.
     */
    public boolean write(String memoryType, int address, byte[] datas) throws IOException
    {
        boolean res = false;
        if (memoryType == null || datas == null)
            return res;
        else if (memoryType.equals(MEMORY_FUSES))
        {
            byte[] data = new byte[datas.length + 1];
            data[0] = (byte) (address & 0xFF);
            System.arraycopy(datas, 0, data, 1, datas.length);
            res = sendCommand(540, data);
        }
        return res;
    }

    /**
     * A null array returns false before any header is built. FLASH uses a 4-byte address prefix
     * and EEPROM a 2-byte one.
     */
    public boolean writeSector(String memoryType, int address, byte[] datas) throws IOException
    {
        boolean res = false;
        if (memoryType == null || datas == null)
            return res;
        if (memoryType.equals(MEMORY_FLASH))
        {
            byte[] data = new byte[datas.length + 4];
            data[0] = (byte) (address & 0xFF);
            data[1] = (byte) ((address >> 8) & 0xFF);
            data[2] = (byte) ((address >> 16) & 0xFF);
            data[3] = (byte) ((address >> 24) & 0xFF);
            System.arraycopy(datas, 0, data, 4, datas.length);
            res = sendCommand(536, data);
        }
        else if (memoryType.equals(MEMORY_EEPROM))
        {
            byte[] data = new byte[datas.length + 2];
            data[0] = (byte) (address & 0xFF);
            data[1] = (byte) ((address >> 8) & 0xFF);
            System.arraycopy(datas, 0, data, 2, datas.length);
            res = sendCommand(538, data);
        }
        return res;
    }
}
