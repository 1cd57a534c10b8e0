/*
 * Translates named memory requests into SimpleIP command numbers and sends multi-byte fields least
 * significant byte first. open must succeed before other calls, and its result in opened decides
 * whether close sends two zero bytes on command 8191 before SimpleIP's own close. Reads return the
 * bytes from request and writes report sendCommand's boolean. A name with no matching branch falls
 * through to an empty array or false.
 */
package com.beldaza.programming.linkbus;

import com.beldaza.devices.SimpleIP;
import com.beldaza.programming.IProgramming;
import com.beldaza.storage.SimpleIPConfig;

import java.io.IOException;

public class AVRHVSP extends SimpleIP implements IProgramming
{
    public static final String MEMORY_DEVID = "DEVID";
    public static final String MEMORY_FLASH = "FLASH";
    public static final String MEMORY_EEPROM = "EEPROM";
    public static final String MEMORY_FUSES = "FUSES";

    public AVRHVSP(byte[] devIDBytes)
    {
        super(devIDBytes);
    }

    public AVRHVSP(SimpleIPConfig devIPConfig)
    {
        super(devIPConfig);
    }

    public boolean open() throws IOException
    {
        // Stored in opened so close knows whether to send its two zero bytes; a failed open leaves
        // it false.
        opened = sendCommand(8191, new byte[] { 2, 0x30 });
        return opened;
    }

    public void close()
    {
        if (opened)
            send(8191, new byte[2]);
        super.close();
    }

    public String[] getMemories()
    {
        return new String[] { MEMORY_DEVID, MEMORY_FLASH, MEMORY_EEPROM, MEMORY_FUSES };
    }

    /**
     * Passing null is the only way to issue erase command 564; a non-null name returns false and
     * nothing is sent.
     */
    public boolean erase(String memoryType) throws IOException
    {
        if (memoryType == null)
            return sendCommand(564, null);
        else
            return false;
    }

    /**
     * Size is cut to 16 bits, so size 65536 is sent as 00 00. FLASH carries a 32-bit address but
     * EEPROM only the low 16 bits, so EEPROM address 0x10005 is sent as 05 00. FUSES needs address
     * 0; any other address returns the empty array.
     */
    public byte[] read(String memoryType, int address, int size) throws IOException
    {
        byte[] data = new byte[0];
        if (memoryType == null)
            return data;
        else if (memoryType.equals(MEMORY_DEVID))
            data = request(565, null);
        else if (memoryType.equals(MEMORY_FLASH))
            data = request(567, new byte[] { (byte) (address & 0xFF), (byte) ((address >> 8) & 0xFF),
                    (byte) ((address >> 16) & 0xFF), (byte) ((address >> 24) & 0xFF), (byte) (size & 0xFF),
                    (byte) ((size >> 8) & 0xFF) });
        else if (memoryType.equals(MEMORY_EEPROM))
            data = request(569, new byte[] { (byte) (address & 0xFF), (byte) ((address >> 8) & 0xFF),
                    (byte) (size & 0xFF), (byte) ((size >> 8) & 0xFF) });
        else if (memoryType.equals(MEMORY_FUSES) && address == 0)
            data = request(571, null);
        return data;
    }

    /**
     * The first payload byte is the low byte of address, followed by the fuse data; only FUSES is
     * written here.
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
            res = sendCommand(572, data);
        }
        return res;
    }

    /**
     * Header widths differ: 4 address bytes for FLASH and 2 for EEPROM, each low byte first,
     * followed by the data unchanged.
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
            res = sendCommand(568, data);
        }
        else if (memoryType.equals(MEMORY_EEPROM))
        {
            byte[] data = new byte[datas.length + 2];
            data[0] = (byte) (address & 0xFF);
            data[1] = (byte) ((address >> 8) & 0xFF);
            System.arraycopy(datas, 0, data, 2, datas.length);
            res = sendCommand(570, data);
        }
        return res;
    }
}
