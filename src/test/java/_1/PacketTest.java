/*
 * Checks Packet's exact wire bytes and their parse, the split flags and length field, how an
 * answer's index maps to a ProtocolError, and that the receiver refuses a packet with no MAC.
 */
package _1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PacketTest {

    @Test
    public void packetSerializesAndParsesBack() {
        Packet sent = new Packet(0x01020304, 0x85, 7, false, false, 0x123, new byte[] {9, 8}, 0, null);
        byte[] raw = sent.serialize();
        // The sender id comes out little-endian (4, 3, 2, 1), then command 0x85 and sequence 7,
        // then the index big-endian (0x01, 0x23), then the payload, with nothing after it when the
        // key is null.
        assertArrayEquals(new byte[] {4, 3, 2, 1, (byte) 0x85, 7, 0x01, 0x23, 9, 8}, raw);

        Packet received = new Packet();
        assertTrue(received.parse(raw));
        assertEquals(0x01020304, received.getSenderId());
        assertEquals(5, received.getCommand());
        assertTrue(received.hasCommandFlag());
        assertEquals(0x123, received.getIndex());
        assertArrayEquals(new byte[] {9, 8}, received.getPayload());
        assertFalse(received.hasMac());
        assertTrue(received.verifyMac(null, true));
        assertFalse(received.verifyMac(null, false));
        // Seven bytes cannot hold the eight-byte header of id, command, sequence and index.
        assertFalse(new Packet().parse(new byte[7]));
    }

    @Test
    public void splitPacketsCarryTheirFlagsAndLengthField() {
        Packet ordered = new Packet(0, 1, 0, true, true, 2, new byte[] {5}, 300, null);
        Packet parsed = new Packet();
        parsed.parse(ordered.serialize());
        assertTrue(parsed.hasHighFlags());
        assertTrue(parsed.hasLengthField());
        assertEquals(300, parsed.getLengthField());
        assertArrayEquals(new byte[] {5}, parsed.getPayload());
        assertEquals(2, parsed.getIndex());

        // Index 0x2001 reads back as 1, so the bit 0x2000 does not stay in the index.
        Packet unsized = new Packet(0, 1, 0, true, false, 0x2001, new byte[] {5}, 0, null);
        assertTrue(unsized.hasHighFlags());
        assertFalse(unsized.hasLengthField());
        assertEquals(1, unsized.getIndex());
        assertEquals(0, unsized.getLengthField());
    }

    @Test
    public void answerIndexNamesItsError() {
        // BUSY has code 4, so index 5 names it, and the payload becomes the exception's data.
        ProtocolException busy = new Packet(0, 0x82, 0, false, false, ProtocolError.BUSY.getCode() + 1, new byte[] {3}, 0, null).toProtocolException();
        assertEquals(ProtocolError.BUSY, busy.getError());
        assertEquals(4, busy.getError().getCode());
        assertArrayEquals(new byte[] {3}, busy.getData());
        assertTrue(busy.isFromPacket());
        assertNull(new Packet(0, 0x82, 0, false, false, 0, null, 0, null).toProtocolException());
        assertNull(new Packet(0, 0x82, 0, false, false, 0x10, null, 0, null).toProtocolException());
    }

    @Test
    public void receiverRefusesPacketsWithoutMac() throws Exception {
        byte[] device = {127, 0, 0, 1};
        PacketReceiver receiver = new PacketReceiver(new Session(device, 1));
        // The session keeps its default key while this packet carries no MAC, so no reply is
        // stored and WRONG_PASSWORD is pending instead.
        receiver.onPacket(new Packet(0, 0x82, 0, false, false, 0x10, null, 0, null).serialize(), device, 1);
        assertNull(receiver.takeReply(0));
        try {
            receiver.throwPendingError();
            throw new AssertionError("a packet without a MAC was taken");
        } catch (ProtocolException expected) {
            assertEquals(ProtocolError.WRONG_PASSWORD, expected.getError());
        }
        // This second call must not throw: the pending error is gone once thrown.
        receiver.throwPendingError();
    }
}
