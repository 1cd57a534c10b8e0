/*
 * Opens two UDP transports on loopback, each with a peer aimed at the other's port, and checks
 * that a datagram sent either way reaches the receiving peer's listener.
 */
package _1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TransportTest {

    private static final byte[] LOOPBACK = {127, 0, 0, 1};

    /**
     * Port 0 lets the system pick a free port; the probe is closed before returning so the
     * transport can bind it.
     */
    private static int freePort() throws Exception {
        try (DatagramSocket probe = new DatagramSocket(0)) {
            return probe.getLocalPort();
        }
    }

    @Test
    public void datagramsGoBothWaysBetweenTwoTransports() throws Exception {
        int portA = freePort();
        int portB = freePort();
        Transport a = new Transport();
        Transport b = new Transport();
        a.open(portA);
        b.open(portB);
        try {
            BlockingQueue<byte[]> atA = new ArrayBlockingQueue<>(4);
            BlockingQueue<byte[]> atB = new ArrayBlockingQueue<>(4);
            // This listener throws on every datagram, so the deliveries asserted below show that a
            // failing listener does not stop the others.
            a.addListener((data, address, port, scopeId) -> {
                throw new IllegalStateException("a failing listener");
            });
            Peer bSeenFromA = new Peer(a, LOOPBACK, portB);
            Peer aSeenFromB = new Peer(b, LOOPBACK, portA);
            assertTrue(bSeenFromA.start((data, address, port) -> atA.add(data)));
            assertTrue(aSeenFromB.start((data, address, port) -> atB.add(data)));

            assertTrue(aSeenFromB.send(new byte[] {1, 2, 3}));
            assertArrayEquals(new byte[] {1, 2, 3}, atA.poll(5, TimeUnit.SECONDS));
            assertTrue(bSeenFromA.send(new byte[] {4, 5}));
            assertArrayEquals(new byte[] {4, 5}, atB.poll(5, TimeUnit.SECONDS));
            assertTrue(bSeenFromA.isActive());
        } finally {
            a.close();
            b.close();
        }
    }
}
