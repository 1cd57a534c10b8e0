package com.beldaza.tools;

public final class Binary 
{
    /**
     * Convert a byte array to a 0-1 characters string.
     * The string is defined so that the most significant bit of byteArray[0] 
     * is at stringRepresentation[0].
     *
     * 
     * @param byteArray Byte array to be converted into binary representation string.
     *
     * @return String of characters "0" and "1" representing binary data.
     * The first bit (character) of the output (character at index 0) represents
     * the most significant bit of the first byte of the byte array.
     */    
    public static String fromBytes(byte[] byteArray)
    {
        StringBuilder buffer = new StringBuilder(8*byteArray.length);
        for (int i = 0; i < 8*byteArray.length; i++)
        {
            // Shifting left by i%8 brings bit i of the byte to the 0x80 position. Sign extension
            // does not matter, because only bit 7 is tested. For example, 0xA0 gives "10100000".
            buffer.append(((byteArray[i/8] << (i%8)) & 0x80) != 0 ? '1' : '0');
        }
        return buffer.toString();
    }

    /**
     * Convert a string of 0-1 characters to a byte array.
     * The byte array construction starts with the most significant bit of byteArray[0].
     *
     * Throws an IllegalArgumentException if the String contains characters
     * other than "0" and "1".
     *
     * @param stringRepresentation String of characters "0" and "1" representing binary data.
     * The first bit (character) of the input (character at index 0) represents
     *  the most significant bit of the first byte of the byte array.
     *
     * @return Byte array representing the binary data. If the String length is not multiple
     * of eight, the last bits are complete with zeros.
     */    
    public static byte[] toBytes(String stringRepresentation)
    {
        int length = stringRepresentation.length();
        // Rounds up to whole bytes: 10 characters give 2 bytes, and the last six bits stay zero.
        byte[] result = new byte[(length + 8 - 1)/8];
        for (int i= 0; i<length; i++)
        {
            char c;
            if ((c=stringRepresentation.charAt(i)) == '1')
            {
                // For example, i = 9 sets 0x40 in result[1].
                result[i/8] |= (0x80 >>> (i%8));
            }
            else if (c != '0')
            {
                // Any character other than '0' or '1' rejects the string. An empty string gives an
                // empty array.
                throw new IllegalArgumentException();
            }
        }
        return result;
    }    
}
