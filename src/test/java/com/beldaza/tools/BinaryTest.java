/*
 * Checks that Binary turns a string of 0 and 1 characters into bytes, most significant bit first,
 * and back again, fills a length that is not a multiple of eight with zeros on the right, and
 * refuses other characters.
 */
package com.beldaza.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BinaryTest {

    @Test
    public void bitStringsTurnToBytesAndBack() {
        byte[] bytes = Binary.toBytes("1010000011111111");
        assertArrayEquals(new byte[] {(byte) 0xA0, (byte) 0xFF}, bytes);
        assertEquals("1010000011111111", Binary.fromBytes(bytes));
    }

    @Test
    public void shortStringIsPaddedWithZerosAndOtherCharactersAreRefused() {
        // Ten bits become 1000000001000000, so the second byte is 01000000, which is 0x40.
        assertArrayEquals(new byte[] {(byte) 0x80, 0x40}, Binary.toBytes("1000000001"));
        try {
            Binary.toBytes("10x");
            throw new AssertionError("accepted a character other than 0 or 1");
        } catch (IllegalArgumentException expected) {
        }
    }
}
