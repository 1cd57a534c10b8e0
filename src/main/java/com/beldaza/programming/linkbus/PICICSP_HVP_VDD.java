/*
 * Programs memories through SimpleIP commands whose write payloads carry a method byte next to the
 * address. Callers supply that byte by suffixing the memory name, as in PROGRAM-5, and getMethod
 * builds such a value from the constant groups below. CONFIG writes also get bit 7 set. Names are
 * matched by prefix, so suffixed names still reach the right branch. open records its result in
 * opened, and close sends two zero bytes on command 8191 only when that flag is set.
 */
package com.beldaza.programming.linkbus;

import com.beldaza.devices.SimpleIP;
import com.beldaza.programming.IProgramming;
import com.beldaza.storage.SimpleIPConfig;

import java.io.IOException;

public class PICICSP_HVP_VDD extends SimpleIP implements IProgramming
{
    public static final String MEMORY_DEVID = "DEVID";
    public static final String MEMORY_PROGRAM = "PROGRAM";
    public static final String MEMORY_DATA = "DATA";
    public static final String MEMORY_CONFIG = "CONFIG";

    /**
     * Values for getMethod's beginProgram argument, which keeps only bit 4.
     */
    public static final int BEGINPROGRAM_INTERNAL = 0x0;
    public static final int BEGINPROGRAM_EXTERNAL = 0x10;

    /**
     * programTime values that occupy bits 2 and 3 of the method byte.
     */
    public static final int WAIT_8MS = 0x0;
    public static final int WAIT_4MS = 0x4;
    public static final int WAIT_2MS = 0x8;
    public static final int WAIT_20MS = 0xC;

    /**
     * endProgram values that occupy bits 0 and 1.
     */
    public static final int ENDPROGRAM_BYPASS = 0x0;
    public static final int ENDPROGRAM_0 = 0x1;
    public static final int ENDPROGRAM_1 = 0x2;
    public static final int ENDPROGRAM_2 = 0x3;

    /*
     * method structure
     *    bit 7: packed memory
     *    bit 4: beginProgram
     *    bit 2 & 3: programTime[1:0]
     *    bit 0 & 1: endProgram[1:0]
    */
    public int getMethod(int beginProgram, int programTime, int endProgram, boolean packed)
    {

        // Each argument is masked to its field, so stray bits are dropped.
        // getMethod(BEGINPROGRAM_EXTERNAL, WAIT_2MS, ENDPROGRAM_1, true) gives 0x80|0x10|0x08|0x02
        // = 0x9A.
        return (packed ? 0x80 : 0x0) | (beginProgram & PICICSP_HVP_VDD.BEGINPROGRAM_EXTERNAL) | (programTime & 0xC) | (endProgram & 3);
    }

    public PICICSP_HVP_VDD(byte[] devIDBytes)
    {
        super(devIDBytes);
    }

    public PICICSP_HVP_VDD(SimpleIPConfig devIPConfig)
    {
        super(devIPConfig);
    }

    public String[] getMemories()
    {
        return new String[] { MEMORY_DEVID, MEMORY_PROGRAM, MEMORY_DATA, MEMORY_CONFIG };
    }

    public boolean open() throws IOException
    {
        opened = sendCommand(8191, new byte[] { 3, 0x10 });
        return opened;
    }

    public void close()
    {
        if (opened)
            send(8191, new byte[2]);
        super.close();
    }

    /**
     * memoryType is ignored; every call sends erase command 799.
     */
    public boolean erase(String memoryType) throws IOException
    {
        return sendCommand(799, null);
    }

    public byte[] read(String memoryType, int address, int size) throws IOException
    {
        byte[] data = new byte[0];
        if (memoryType == null)
            return data;
        /*
         *  The device ID is read from the configuration space at offset 0xC
         */
        if (memoryType.startsWith(MEMORY_DEVID))
            address += 0xC;
        // Address and size are each cut to 16 bits. DEVID address 0 becomes 0x000C and is read
        // with the CONFIG command 791.
        byte[] params = new byte[] { (byte) (address & 0xFF), (byte) ((address >> 8) & 0xFF), (byte) (size & 0xFF), (byte) ((size >> 8) & 0xFF) };
        if (memoryType.startsWith(MEMORY_PROGRAM))
            data = request(790, params);
        else if (memoryType.startsWith(MEMORY_CONFIG) || memoryType.startsWith(MEMORY_DEVID))
            data = request(791, params);
        else if (memoryType.startsWith(MEMORY_DATA))
            data = request(792, params);
        return data;
    }

    public boolean write(String memoryType, int address, byte[] datas) throws IOException
    {
        boolean res = false;
        if (memoryType == null || datas == null)
            return res;
        int method = 0;
        // The second dash-separated field is parsed as a decimal method, so CONFIG-3 gives 3 and
        // then 0x83 once bit 7 is added. A non-numeric field throws NumberFormatException.
        String[] tmp = memoryType.split("-");
        if (tmp != null && tmp.length > 1)
            method = Integer.parseInt(tmp[1]);
        if (memoryType.startsWith(MEMORY_CONFIG))
            method |= 0x80;
        // DEVID and unmatched names write nothing and return false.
        if (memoryType.startsWith(MEMORY_PROGRAM) || memoryType.startsWith(MEMORY_CONFIG))
            res = writeMemory(address, datas, method, false);
        else if (memoryType.startsWith(MEMORY_DATA))
            res = writeData(address, datas, method);
        return res;
    }

    public boolean writeSector(String memoryType, int address, byte[] datas) throws IOException
    {
        boolean res = false;
        if (memoryType == null || datas == null)
            return res;
        int method = 0;
        String[] tmp = memoryType.split("-");
        if (tmp != null && tmp.length > 1)
            method = Integer.parseInt(tmp[1]);
        if (memoryType.startsWith(MEMORY_CONFIG))
            method |= 0x80;
        // DATA has no sector write, so it returns false here.
        if (memoryType.startsWith(MEMORY_PROGRAM) || memoryType.startsWith(MEMORY_CONFIG))
            res = writeMemory(address, datas, method, true);
        return res;
    }

    /**
     * The payload is a 2-byte little-endian address, the low byte of method, then the data; sector
     * selects command 786 instead of 785. Address 0x2007 with method 0x83 starts 07 20 83.
     */
    public boolean writeMemory(int address, byte[] datas, int method, boolean sector) throws IOException
    {
        boolean res = false;
        if (datas == null)
            return res;
        byte[] data = new byte[datas.length + 3];
        data[0] = (byte) (address & 0xFF);
        data[1] = (byte) ((address >> 8) & 0xFF);
        data[2] = (byte) (method & 0xFF);
        System.arraycopy(datas, 0, data, 3, datas.length);
        int method_cmd = 785;
        if (sector)
            method_cmd = 786;
        res = sendCommand(method_cmd, data);
        return res;
    }

    /**
     * Uses the same layout as writeMemory but sends on command 787 and has no sector variant.
     */
    public boolean writeData(int address, byte[] datas, int method) throws IOException
    {
        boolean res = false;
        if (datas == null)
            return res;
        byte[] data = new byte[datas.length + 3];
        data[0] = (byte) (address & 0xFF);
        data[1] = (byte) ((address >> 8) & 0xFF);
        data[2] = (byte) (method & 0xFF);
        System.arraycopy(datas, 0, data, 3, datas.length);
        res = sendCommand(787, data);
        return res;
    }
}
