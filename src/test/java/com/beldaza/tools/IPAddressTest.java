/*
 * Checks how IPAddress converts between text and bytes. IPv4 gives 4 bytes and IPv6 gives 16.
 * fromBytes writes IPv6 groups in hex without leading zeros or :: compression. The tests also
 * cover short IPv4 forms, mapped IPv6 that comes back as 4 bytes, and a dropped zone suffix.
 * Malformed text, arrays of the wrong length and null are refused.
 */
package com.beldaza.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IPAddressTest {

    @Test
    public void textTurnsToBytesAndBack() {
        byte[] v4 = IPAddress.toBytes("203.0.113.2");
        assertArrayEquals(new byte[] {(byte) 203, 0, 113, 2}, v4);
        assertEquals("203.0.113.2", IPAddress.fromBytes(v4));
        byte[] v6 = IPAddress.toBytes("2001:db8::1");
        assertEquals(16, v6.length);
        assertEquals("2001:db8:0:0:0:0:0:1", IPAddress.fromBytes(v6));
    }

    @Test
    public void shortIPv4FormsAndMappedIPv6StayIPv4() {
        // With two parts the last one fills the low three bytes, and with three parts it fills the
        // low two, so 113 becomes 0.0.113 in both.
        assertArrayEquals(new byte[] {(byte) 203, 0, 0, 113}, IPAddress.toBytes("203.113"));
        assertArrayEquals(new byte[] {(byte) 203, 0, 0, 113}, IPAddress.toBytes("203.0.113"));
        // A single number is the whole 32-bit value: 203*16777216 + 113*256 + 1 = 3405803777.
        assertArrayEquals(new byte[] {(byte) 203, 0, 113, 1}, IPAddress.toBytes("3405803777"));
        assertArrayEquals(new byte[] {(byte) 192, 0, 2, 1}, IPAddress.toBytes("::ffff:192.0.2.1"));
        // The %eth0 zone is dropped, and :: fills groups two to seven with zeros.
        assertArrayEquals(new byte[] {0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2}, IPAddress.toBytes("1::2%eth0"));
    }

    @Test
    public void malformedAddressesAreRefused() {
        assertFalse(IPAddress.isIPv4Address("256.1.1.1"));
        assertFalse(IPAddress.isIPv4Address("1.2.3."));
        assertTrue(IPAddress.isIPv4Address(new byte[4]));
        assertFalse(IPAddress.isIPv6Address("1::2::3"));
        assertFalse(IPAddress.isIPv6Address("1:2:3:4:5:6:7:8::"));
        assertFalse(IPAddress.isIPv6Address("fe80::1%"));
        assertFalse(IPAddress.isIPv6Address("12345::"));
        assertTrue(IPAddress.isIPv6Address(new byte[16]));
        assertNull(IPAddress.fromBytes(new byte[5]));
        assertNull(IPAddress.toBytes(null));
        assertFalse(IPAddress.isIPv6Address((String) null));
    }
}
