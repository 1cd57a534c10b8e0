/*
 * Maps named memory operations onto numbered SimpleIP commands and packs addresses and sizes low
 * byte first. The caller opens the link before any other call. close sends two zero bytes on
 * command 8191 only when opened is set, then defers to SimpleIP. Reads return what request yields
 * and writes return sendCommand's result. A memory name with no matching branch yields an empty
 * array or false, and nothing is sent.
 */
package com.beldaza.programming.linkbus;

import com.beldaza.devices.SimpleIP;
import com.beldaza.programming.IProgramming;
import com.beldaza.storage.SimpleIPConfig;

import java.io.IOException;

public class AVRHVPP extends SimpleIP implements IProgramming
{
    public static final String MEMORY_DEVID = "DEVID";
    public static final String MEMORY_FLASH = "FLASH";
    public static final String MEMORY_EEPROM = "EEPROM";
    public static final String MEMORY_FUSES = "FUSES";

    public AVRHVPP(byte[] devIDBytes)
    {
        super(devIDBytes);
    }

    public AVRHVPP(SimpleIPConfig devIPConfig)
    {
        super(devIPConfig);
    }

    public boolean open() throws IOException
    {
        // The result is kept in opened so close sends its closing frame only after a successful
        // open.
        opened = sendCommand(8191, new byte[] { 2, 0x20 });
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
     * Only null triggers the parameterless erase command 548; any memory name returns false and
     * sends nothing.
     */
    public boolean erase(String memoryType) throws IOException
    {
        if (memoryType == null)
            return sendCommand(548, null);
        else
            return false;//Not supported
    }

    /**
     * FLASH sends a 4-byte address and a 2-byte size, EEPROM a 2-byte address and size, so FLASH
     * address 0x1234 with size 256 goes out as 34 12 00 00 00 01. Only the low 16 bits of size are
     * sent, so 70000 becomes 4464. DEVID ignores both arguments, and FUSES is read only at address
     * 0.
     */
    public byte[] read(String memoryType, int address, int size) throws IOException
    {
        // Starts empty so a null or unmatched name, or FUSES at a non-zero address, returns a
        // zero-length array without any request.
        byte[] data = new byte[0];
        if (memoryType == null)
            return data;
        else if (memoryType.equals(MEMORY_DEVID))
            data = request(549, null);
        else if (memoryType.equals(MEMORY_FLASH))
            data = request(551, new byte[] { (byte) (address & 0xFF), (byte) ((address >> 8) & 0xFF),
                    (byte) ((address >> 16) & 0xFF), (byte) ((address >> 24) & 0xFF), (byte) (size & 0xFF),
                    (byte) ((size >> 8) & 0xFF) });
        else if (memoryType.equals(MEMORY_EEPROM))
            data = request(553, new byte[] { (byte) (address & 0xFF), (byte) ((address >> 8) & 0xFF),
                    (byte) (size & 0xFF), (byte) ((size >> 8) & 0xFF) });
        else if (memoryType.equals(MEMORY_FUSES) && address == 0)
            data = request(555, null);
        return data;
    }

    /**
     * Only FUSES is handled: the low byte of address comes before the data, so address 2 with
     * {0xE1} sends 02 E1. Other names return false.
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
            res = sendCommand(556, data);
        }
        return res;
    }

    /**
     * FLASH data gets a 4-byte address header and EEPROM data a 2-byte one, so EEPROM address
     * 0x0140 sends 40 01 before the bytes. FUSES and other names return false.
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
            res = sendCommand(552, data);
        }
        else if (memoryType.equals(MEMORY_EEPROM))
        {
            byte[] data = new byte[datas.length + 2];
            data[0] = (byte) (address & 0xFF);
            data[1] = (byte) ((address >> 8) & 0xFF);
            System.arraycopy(datas, 0, data, 2, datas.length);
            res = sendCommand(554, data);
        }
        return res;
    }
}
