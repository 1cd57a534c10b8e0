/*
 * Reads memories through one flat address space: read adds a base for each memory to the caller's
 * offset and sends a single command. Writes keep a separate command per memory and send addresses
 * without a base. open stores its result in opened, which close uses to decide whether to send two
 * zero bytes on command 8191 before SimpleIP's close. The memory list adds production and user
 * signatures to device ID, flash, EEPROM and fuses.
 */
package com.beldaza.programming.linkbus;

import com.beldaza.devices.SimpleIP;
import com.beldaza.programming.IProgramming;
import com.beldaza.storage.SimpleIPConfig;

import java.io.IOException;

public class PDINVM extends SimpleIP implements IProgramming
{
    public static final String MEMORY_DEVID = "DEVID";
    public static final String MEMORY_FLASH = "FLASH";
    public static final String MEMORY_EEPROM = "EEPROM";
    public static final String MEMORY_PRODUCTIONSIGNATURE = "PRODUCTIONSIGNATURE";
    public static final String MEMORY_USERSIGNATURE = "USERSIGNATURE";
    public static final String MEMORY_FUSES = "FUSES";

    public PDINVM(byte[] devIDBytes)
    {
        super(devIDBytes);
    }

    public PDINVM(SimpleIPConfig devIPConfig)
    {
        super(devIPConfig);
    }

    public String[] getMemories()
    {
        return new String[] { MEMORY_DEVID, MEMORY_FLASH, MEMORY_EEPROM, MEMORY_PRODUCTIONSIGNATURE, MEMORY_USERSIGNATURE, MEMORY_FUSES };
    }

    public boolean open() throws IOException
    {
        opened = sendCommand(8191, new byte[] { 2, 0x40 });
        return opened;
    }

    public void close()
    {
        if (opened)
            send(8191, new byte[2]);
        super.close();
    }

    /**
     * The memory name is ignored; every call sends erase command 580 with no payload.
     */
    public boolean erase(String memoryType) throws IOException
    {
        return sendCommand(580, null);
    }

    public byte[] read(String memoryType, int address, int size) throws IOException
    {
        // Unlike AVRISP, there is no empty-array default, so the result is whatever request
        // returns.
        byte[] data = null;
        // Map each memory onto its base in the PDI address space
        if (memoryType != null)
        {
            if (memoryType.equals(MEMORY_DEVID))
            {
                address += 0x1000090;
                // DEVID discards the caller's size, so address 0 always reads three bytes starting
                // at 0x1000090.
                size = 3;
            }
            else if (memoryType.equals(MEMORY_FLASH))
                address += 0x800000;
            else if (memoryType.equals(MEMORY_EEPROM))
                address += 0x8c0000;
            else if (memoryType.equals(MEMORY_PRODUCTIONSIGNATURE))
                address += 0x8e0200;
            else if (memoryType.equals(MEMORY_USERSIGNATURE))
                address += 0x8e0400;
            else if (memoryType.equals(MEMORY_FUSES))
                address += 0x8f0020;
        }
        // A null or unrecognised name leaves address without a base but still sends the request.
        // EEPROM offset 0x10 becomes 0x8c0010 and goes out as 10 00 8c 00, followed by the low two
        // size bytes.
        data = request(581, new byte[] { (byte) (address & 0xFF), (byte) ((address >> 8) & 0xFF), (byte) ((address >> 16) & 0xFF), (byte) ((address >> 24) & 0xFF), (byte) (size & 0xFF), (byte) ((size >> 8) & 0xFF) });
        return data;
    }

    /**
     * Only FUSES is written here, with the low byte of address as a one-byte prefix and no base
     * added.
     */
    public boolean write(String memoryType, int address, byte[] datas) throws IOException
    {
        boolean res = false;
        if (memoryType == null || datas == null)
            return res;
        if (memoryType.equals(MEMORY_FUSES))
        {
            byte[] data = new byte[datas.length + 1];
            data[0] = (byte) (address & 0xFF);
            System.arraycopy(datas, 0, data, 1, datas.length);
            res = sendCommand(585, data);
        }
        return res;
    }

    /**
     * Addresses are sent without the bases that read adds. FLASH gets a 4-byte prefix and EEPROM a
     * 2-byte prefix.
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
            res = sendCommand(582, data);
        }
        else if (memoryType.equals(MEMORY_EEPROM))
        {
            byte[] data = new byte[datas.length + 2];
            data[0] = (byte) (address & 0xFF);
            data[1] = (byte) ((address >> 8) & 0xFF);
            System.arraycopy(datas, 0, data, 2, datas.length);
            res = sendCommand(583, data);
        }
        else if (memoryType.equals(MEMORY_USERSIGNATURE))
            res = sendCommand(584, datas);
        return res;
    }
}
