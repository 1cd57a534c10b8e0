package com.beldaza.tools;

/**
 * Class to work with IP addresses in byte format.
 * Common iPv4 and iPv6 representation are supported. Note that an IPv6 zone index (after '%') is ignored.
 */
public final class IPAddress
{
    private static final int PAIR_SIZE = 2;
   
    /** Length of an IPv4 address */
    private static final int IPV4_LENGTH = 4;
    /** Length of an IPv6 address */
    private static final int IPV6_LENGTH = 16;
    
    /**
     * Convert a byte array into a printable human readable address
     * @param address IP in a raw byte array representation.
     * @return In the case of an iPv4 address, the output is a dotted quad string (e.g. "203.0.113.2").
     * In the case of an iPv6 address, the output is eight colon separated hex words (e.g. "1:2:3:4:5:6:7:8").
     * If the address passed is null or invalid, null is returned.
     */
    public static String fromBytes(byte[] address)
    {
        // A 4-byte array formats as IPv4, a 16-byte array as IPv6, and any other length or null
        // gives null.
        String addressString = formatIPv4(address);
        if (addressString == null)
        {
            addressString = formatIPv6(address);
        }
        return addressString;
    }

    /**
     * Convert an IP in human readable form to a byte representation.
     * It accept both IPv4 and IPv6 dotted representation.
     * Shortened IPv4 address representations are also supported: "203.0.113.1" (as usual), but also "203.113" "203.0.113"
     * or directly a 32 bits integer "3405803777".
     * The IPv4 is kept IPv4 : it is NOT converted to IPv6.
     * Example : IPAddress.toBytes("203.0.113") will give a 4 bytes IPv4 address "203.0.0.113".
     * @param ipAddress The IP in human readable format
     * @return A byte array corresponding to the IP. If the IP is an iPv4 address, it will stay an iPv4 address.
     * If the IP is an iPv6 address, it will be 16 bytes in size (4 bytes for an IPv4-mapped address).
     * Null is returned if there is an error.
     */
    public static byte[] toBytes(String ipAddress)
    {
        // IPv4 is tried first, so short forms such as "1" or "1.2" parse as IPv4 and never reach
        // the IPv6 parser.
        byte[] address = parseIPv4Text(ipAddress);
        if (address == null)
        {
            address = parseIPv6Text(ipAddress);
        }
        return address;
    }
    
    /**
     * Check if the given string represent an IPv4 address.
     * @param ip IP address in string representation format.
     * @return
     */
    public static boolean isIPv4Address(String ip)
    {
        boolean result = false;
        if (parseIPv4Text(ip) != null)
        {
            result = true;
        }
        return result;
    }

    /**
     * Check if the given byte array represent an IPv4 address.
     * @param ip IP address in byte format.
     * @return
     */
    public static boolean isIPv4Address(byte[] ip)
    {
        boolean result = false;
        if (formatIPv4(ip) != null)
        {
            result = true;
        }
        return result;
    }
    
    /**
     * Check if the given string represent an IPv6 address.
     * @param ip IP address in string representation format.
     * @return
     */
    public static boolean isIPv6Address(String ip)
    {
        boolean result = false;
        if (parseIPv6Text(ip) != null)
        {
            result = true;
        }
        return result;
    }    
    
    /**
     * Check if the given byte array represent an IPv6 address.
     * @param ip IP address in byte format.
     * @return
     */
    public static boolean isIPv6Address(byte[] ip)
    {
        boolean result = false;
        if (formatIPv6(ip) != null)
        {
            result = true;
        }
        return result;
    }
    
    private static byte[] parseIPv4Text(String ip)
    {
        byte[] output = null;
        if ((ip != null) && (ip.length() != 0))
        {   
            output = new byte[IPV4_LENGTH];

            // The -1 limit keeps trailing empty parts, so "1.2.3." has four parts and its empty
            // last part fails parseInt.
            String[] parts = ip.split("\\.", -1);
            try
            {
                switch (parts.length)
                {
                    case 1:
                        // A single part is the whole 32-bit value. For example, "3405803777" is
                        // 0xCB007101, which gives 203.0.113.1.
                        long val = Long.parseLong(parts[0]);
                        if (val < 0 || val > 0xffffffffl)
                        {
                            return null;
                        }
                        output[0] = (byte)((val >> 24) & 0xff);
                        output[1] = (byte)(((val & 0xffffff) >> 16) & 0xff);
                        output[2] = (byte)(((val & 0xffff) >> 8) & 0xff);
                        output[3] = (byte)(val & 0xff);
                        break;

                    case 2:
                        // Two parts are one byte followed by a 24-bit value. For example,
                        // "203.113" gives 203.0.0.113.
                        val = Integer.parseInt(parts[0]);
                        if (val < 0 || val > 0xff)
                        {
                            return null;
                        }
                        output[0] = (byte)(val & 0xff);
                        val = Integer.parseInt(parts[1]);
                        if (val < 0 || val > 0xffffff)
                        {
                            return null;
                        }
                        output[1] = (byte)((val >> 16) & 0xff);
                        output[2] = (byte)(((val & 0xffff) >> 8) & 0xff);
                        output[3] = (byte)(val & 0xff);
                        break;


                    case 3:
                        // Three parts are two bytes followed by a 16-bit value. For example,
                        // "203.0.113" gives 203.0.0.113.
                        for (int i = 0; i < 2; ++i)
                        {
                            val = Integer.parseInt(parts[i]);
                            if (val < 0 || val > 0xff)
                            {
                                return null;
                            }
                            output[i] = (byte)(val & 0xff);
                        }
                        val = Integer.parseInt(parts[2]);
                        if (val < 0 || val > 0xffff)
                        {
                            return null;
                        }
                        output[2] = (byte)((val >> 8) & 0xff);
                        output[3] = (byte)(val & 0xff);
                        break;

                    case 4:
                        for (int i = 0; i < IPAddress.IPV4_LENGTH; ++i)
                        {
                            val = Integer.parseInt(parts[i]);
                            if (val < 0 || val > 0xff)
                            {
                                return null;
                            }
                            output[i] = (byte)(val & 0xff);
                        }
                        break;

                    default:
                        return null;
                }
            }
            catch (NumberFormatException ex)
            {
                return null;
            }
        }

        return output;
    }
    
    private static byte[] parseIPv6Text(String address)
    {
        // "::" is the shortest possible IPv6 text.
        if (address == null || address.length() < 2)
        {
            return null;
        }

        char[] chars = address.toCharArray();
        byte[] numberBuffer = new byte[IPV6_LENGTH];
        int len = chars.length;

        // The zone index ("%...") is ignored, but it cannot be empty
        int percentIndex = address.indexOf("%");
        // A trailing '%' with an empty zone is rejected. Otherwise parsing stops at the '%'.
        if (percentIndex == len - 1)
        {
            return null;
        }
        if (percentIndex != -1)
        {
            len = percentIndex;
        }

        int twostar = -1; // index in the output where "::" was found
        int i = 0;
        int r = 0;        // number of bytes written in the output

        // A leading ':' is only allowed as part of "::"
        if (chars[i] == ':')
        {
            // A leading "::" is consumed down to its second colon, which then hits the empty-word
            // branch and marks the gap.
            i++;
            if (chars[i] != ':')
            {
                return null;
            }
        }

        int tokenStart = i;
        boolean sawDigit = false;
        int number = 0;
        while (i < len)
        {
            char ich = chars[i++];
            int digit = Character.digit(ich, 16);
            if (digit != -1)
            {
                // Words above 0xffff are rejected, but extra leading zeros are accepted, since
                // only the value is checked.
                number <<= 4;
                number |= digit;
                if (number > 0xffff)
                {
                    return null;
                }
                sawDigit = true;
                continue;
            }

            if (ich == ':')
            {
                tokenStart = i;
                // A colon with no digits before it marks "::". twostar records the output byte
                // offset of the gap, and a second "::" is rejected.
                if (!sawDigit)
                {
                    if (twostar != -1)
                    {
                        return null;
                    }
                    twostar = r;
                    continue;
                }
                // A single trailing ':' after a word is rejected.
                if (i == len)
                {
                    return null;
                }
                if (r + PAIR_SIZE > IPV6_LENGTH)
                {
                    return null;
                }
                numberBuffer[r++] = (byte)((number >> 8) & 0xff);
                numberBuffer[r++] = (byte)(number & 0xff);
                sawDigit = false;
                number = 0;
                continue;
            }

            // Trailing dotted IPv4 part
            if (ich == '.' && r + IPV4_LENGTH <= IPV6_LENGTH)
            {
                String ipv4Part = address.substring(tokenStart, len);
                int dots = 0;
                for (int k = 0; (k = ipv4Part.indexOf('.', k)) != -1; k++)
                {
                    dots++;
                }
                if (dots != 3)
                {
                    return null;
                }
                byte[] ipv4 = parseIPv4Text(ipv4Part);
                if (ipv4 == null)
                {
                    return null;
                }
                for (int k = 0; k < IPV4_LENGTH; k++)
                {
                    numberBuffer[r++] = ipv4[k];
                }
                sawDigit = false;
                break;
            }
            return null;
        }

        // Text that ends in digits still has its last word pending.
        if (sawDigit)
        {
            if (r + PAIR_SIZE > IPV6_LENGTH)
            {
                return null;
            }
            numberBuffer[r++] = (byte)((number >> 8) & 0xff);
            numberBuffer[r++] = (byte)(number & 0xff);
        }

        // Expand "::" by shifting the words written after it to the end of the buffer
        if (twostar != -1)
        {
            // The words after the gap move to the end of the buffer. For example, "1::2" has r =
            // 4, twostar = 2 and count = 2, so bytes 2-3 move to 14-15 and are zeroed. Copying
            // from the last byte first keeps overlapping source bytes from being overwritten
            // before they move.
            int count = r - twostar;
            // A full 16 bytes leaves "::" standing for zero words, which is rejected.
            if (r == IPV6_LENGTH)
            {
                return null;
            }
            for (i = 1; i <= count; i++)
            {
                numberBuffer[IPV6_LENGTH - i] = numberBuffer[twostar + count - i];
                numberBuffer[twostar + count - i] = 0;
            }
            r = IPV6_LENGTH;
        }

        if (r != IPV6_LENGTH)
        {
            return null;
        }
        
        // An IPv4-mapped result is returned as 4 bytes, matching the IPv4 parse path.
        byte[] mappedIPv4 = extractMappedIPv4(numberBuffer);
        if (mappedIPv4 != null)
        {
            return mappedIPv4;
        }
        
        return numberBuffer;
    }
    
    private static String formatIPv4(byte[] address)
    {
        String addressString = null;
        // Any length other than 4 returns null, so fromBytes can fall through to IPv6.
        if ((address != null) && (address.length == 4))
        {            
            addressString = Integer.toString(address[0] & 0xff) + '.' + Integer.toString(address[1] & 0xff)
                + '.' + Integer.toString(address[2] & 0xff) + '.' + Integer.toString(address[3] & 0xff);
        }
        return addressString;
    }

    /**
     * Return a string representation of the given IPv6 address as eight colon separated hex words.
     * @param address
     * @return String representation of IPv6 address.
     */
    private static String formatIPv6(byte[] address)
    {
        String addressString = null;
        
        if ((address != null) && (address.length == IPV6_LENGTH))
        {
            int i;
            // 39 = 8 words of up to 4 hex digits plus 7 colons.
            StringBuffer addrStr = new StringBuffer(39);
            for (i = 0; i < IPV6_LENGTH/PAIR_SIZE; ++i)
            {
                // Words are printed without leading zeros and without "::" compression. For
                // example, ::1 prints as "0:0:0:0:0:0:0:1".
                int word = ((address[i << 1] << 8) & 0xff00) | (address[(i << 1) + 1] & 0xff);
                addrStr.append(Integer.toHexString(word));
                if (i < IPV6_LENGTH/PAIR_SIZE - 1)
                {
                    addrStr.append(':');
                }
            }
            addressString = addrStr.toString();
        }
        return addressString;
    }

    private static byte[] extractMappedIPv4(byte[] b)
    {
        byte[] result = null;
        if (isMappedIPv4(b))
        {
            result = new byte[IPV4_LENGTH];
            System.arraycopy(b, IPV6_LENGTH - IPV4_LENGTH, result, 0, result.length);
        }
        return result;
    }

    private static boolean isMappedIPv4(byte[] b)
    {
        if (b.length < IPV6_LENGTH)
        {
            return false;
        }
        
        // Check the "::ffff:" prefix: ten zero bytes followed by two 0xff bytes
        return   b[0] == 0 && b[1] == 0 && b[2] == 0 && b[3] == 0 && b[4] == 0 && b[5] == 0 && b[6] == 0 && b[7] == 0 &&
                 b[8] == 0 && b[9] == 0 && (byte)b[10] == (byte)0xff && (byte)b[11] == (byte)0xff;
    }
    
}
