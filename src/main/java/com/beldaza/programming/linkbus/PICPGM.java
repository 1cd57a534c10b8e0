/*
 * Maps named PIC memories onto a flat address space by adding fixed bases (0x300000 for CONFIG,
 * 0x200000 for IDLOCATION, 0x3FFFFE for DEVID). It sends them through SimpleIP commands low byte
 * first. Program-space reads share one command with a 32-bit address, while DATA uses a 16-bit
 * address on its own command. open stores its result in opened so close sends its two zero bytes
 * on command 8191 only after a successful open.
 */
package com.beldaza.programming.linkbus;

import com.beldaza.devices.SimpleIP;
import com.beldaza.programming.IProgramming;
import com.beldaza.storage.SimpleIPConfig;

import java.io.IOException;

public class PICPGM extends SimpleIP implements IProgramming
{
    public static final String MEMORY_DEVID = "DEVID";
    public static final String MEMORY_PROGRAM = "PROGRAM";
    public static final String MEMORY_DATA = "DATA";
    public static final String MEMORY_CONFIG = "CONFIG";
    public static final String MEMORY_IDLOCATION = "IDLOCATION";

    public PICPGM(byte[] devIDBytes)
    {
        super(devIDBytes);
    }

    public PICPGM(SimpleIPConfig devIPConfig)
    {
        super(devIPConfig);
    }

    public String[] getMemories()
    {
        return new String[] { MEMORY_DEVID, MEMORY_PROGRAM, MEMORY_DATA, MEMORY_CONFIG, MEMORY_IDLOCATION };
    }

    public boolean open() throws IOException
    {
        opened = sendCommand(8191, new byte[] { 3, 0x30 });
        return opened;
    }

    public void close()
    {
        if (opened)
            send(8191, new byte[2]);
        super.close();
    }

    /**
     * The name is ignored; each call sends command 831 with no payload.
     */
    public boolean erase(String memoryType) throws IOException
    {
        return sendCommand(831, null);
    }

    public byte[] read(String memoryType, int address, int size) throws IOException
    {
        byte[] data = new byte[0];
        if (memoryType == null)
            return data;
        // Names are compared exactly, so a suffixed name such as CONFIG-1 matches no branch and
        // returns the empty array.
        if (memoryType.equals(MEMORY_CONFIG))
            address += 0x300000;
        else if (memoryType.equals(MEMORY_IDLOCATION))
            address += 0x200000;
        else if (memoryType.equals(MEMORY_DEVID))
            address += 0x3FFFFE;
        // Reading DEVID at address 0 with size 2 requests from 0x3FFFFE, sent as FE FF 3F 00 02
        // 00.
        if (memoryType.equals(MEMORY_PROGRAM) || memoryType.equals(MEMORY_IDLOCATION) || memoryType.equals(MEMORY_CONFIG) || memoryType.equals(MEMORY_DEVID))
            data = request(826, new byte[] { (byte) (address & 0xFF), (byte) ((address >> 8) & 0xFF), (byte) ((address >> 16) & 0xFF), (byte) ((address >> 24) & 0xFF), (byte) (size & 0xFF), (byte) ((size >> 8) & 0xFF) });

        else if (memoryType.equals(MEMORY_DATA))
            data = request(824, new byte[] { (byte) (address & 0xFF), (byte) ((address >> 8) & 0xFF), (byte) (size & 0xFF), (byte) ((size >> 8) & 0xFF) });

        // Device ID bytes come back in reverse order
        if (memoryType.equals(MEMORY_DEVID) && data != null && data.length == 2)
        {
            // The swap runs only when exactly two bytes arrive; any other length is returned
            // unchanged.
            byte b = data[1];
            data[1] = data[0];
            data[0] = b;
        }
        return data;
    }

    /**
     * CONFIG addresses get the 0x300000 base and a 4-byte header on command 823, and DATA gets a
     * 2-byte header on 819. PROGRAM and IDLOCATION return false here because writeSector writes
     * them.
     */
    public boolean write(String memoryType, int address, byte[] datas) throws IOException
    {
        boolean res = false;
        if (memoryType == null || datas == null)
            return res;
        if (memoryType.equals(MEMORY_CONFIG))
        {
            address = address + 0x300000;
            byte[] data = new byte[datas.length + 4];
            data[0] = (byte) (address & 0xFF);
            data[1] = (byte) ((address >> 8) & 0xFF);
            data[2] = (byte) ((address >> 16) & 0xFF);
            data[3] = (byte) ((address >> 24) & 0xFF);
            System.arraycopy(datas, 0, data, 4, datas.length);
            res = sendCommand(823, data);
        }
        else if (memoryType.equals(MEMORY_DATA))
        {
            byte[] data = new byte[datas.length + 2];
            data[0] = (byte) (address & 0xFF);
            data[1] = (byte) ((address >> 8) & 0xFF);
            System.arraycopy(datas, 0, data, 2, datas.length);
            res = sendCommand(819, data);
        }
        return res;
    }

    /**
     * IDLOCATION gets its 0x200000 base before the shared 4-byte header, so offset 8 sends 08 00
     * 20 00. IDLOCATION and PROGRAM both go out on command 822, and other names return false.
     */
    public boolean writeSector(String memoryType, int address, byte[] datas) throws IOException
    {
        boolean res = false;
        if (memoryType == null || datas == null)
            return res;
        if (memoryType.equals(MEMORY_IDLOCATION))
            address += 0x200000;
        if (memoryType.equals(MEMORY_PROGRAM) || memoryType.equals(MEMORY_IDLOCATION))
        {
            byte[] data = new byte[datas.length + 4];
            data[0] = (byte) (address & 0xFF);
            data[1] = (byte) ((address >> 8) & 0xFF);
            data[2] = (byte) ((address >> 16) & 0xFF);
            data[3] = (byte) ((address >> 24) & 0xFF);
            System.arraycopy(datas, 0, data, 4, datas.length);
            res = sendCommand(822, data);
        }
        return res;
    }
}
