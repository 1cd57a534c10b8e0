package com.beldaza.tools;

/**
 * Stand-in so that MacUtil builds. MacUtil keeps its algorithm name hidden as hexadecimal text, and
 * by this project's rule that name is not decoded: toBytes gives the text's own characters back and
 * decodes nothing. MacUtil.computeMac therefore finds no algorithm and returns null, and every
 * exchange that needs a MAC stops there.
 */
public final class Hexadecimal
{
    /**
     * @param text hexadecimal text
     * @return the characters of the text, not decoded
     */
    public static byte[] toBytes(String text)
    {
        return text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }
}
