package _1;

import java.nio.ByteBuffer;
import java.util.Random;

/**
    Link to one SimpleIP device over UDP. Each request is one packet whose index is the command code,
    answered by one packet with the same sequence; a session is opened before the first request.
*/
public class _27 {

    /** The device's UDP port */
    static final int PORT = 0x8447;
    static final int OPEN = 0x01, REQUEST = 0x02, LOCKED_REQUEST = 0x03;
    private static final Random RANDOM = new Random();

    private final Transport transport = new Transport();
    private final Peer peer;
    private final _28 session;
    private final PacketReceiver receiver;
    private int timeout = 3000;
    private int version;
    private int limit;

    /**
        Constructor
        @param ip the device's address
    */
    public _27(byte[] ip) {
        peer = new Peer(transport, ip, PORT);
        session = new _28(ip, PORT);
        receiver = new PacketReceiver(session);
    }

    /** @param timeoutMs how long a request waits for its answer */
    public void _1_3(int timeoutMs) {
        timeout = timeoutMs;
    }

    /** @param key the MAC key */
    public void _2_2(byte[] key) {
        session._3_2 = key;
    }

    /** @return true while the session is open */
    public boolean _4_2() {
        return session._5_2() == _28.OPEN && transport.isOpen();
    }

    /** @return the device's data size limit, 0 when unknown */
    public int _5_2() {
        return openQuietly() ? limit : 0;
    }

    /** @return the device's version, 0 when unknown */
    public int _6_2() {
        return openQuietly() ? version : 0;
    }

    /** Close the session and the transport */
    public void _7_2() {
        session.state = _28.CLOSED;
        peer.stop();
        transport.close();
        receiver.reset();
    }

    /**
        Wait for the data the device pushes on a channel
        @param code the channel's command code
        @param timeoutMs how long to wait
        @return the data, or null if none came
        @throws ProtocolException on a pending error or a stream out of sync
    */
    public byte[] _8_2(int code, int timeoutMs) throws ProtocolException {
        open();
        receiver.throwPendingError();
        try {
            return receiver.receive(code, timeoutMs);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new ProtocolException(_26.TIMEOUT, false);
        }
    }

    /**
        Send one request
        @param code the command code
        @param data the request's data
        @param lock lock the device for this client
        @return the answer's payload
        @throws ProtocolException on an error, or TIMEOUT when no answer comes
    */
    public byte[] _9_2(int code, byte[] data, boolean lock) throws ProtocolException {
        open();
        return exchange(lock ? LOCKED_REQUEST : REQUEST, code, data);
    }

    private void open() throws ProtocolException {
        if (_4_2()) {
            return;
        }
        if (!transport.isOpen()) {
            transport.open();
            peer.start(receiver);
        }
        receiver.reset();
        session.id = RANDOM.nextInt();
        session.state = _28.OPENING;
        byte[] answer = null;
        try {
            answer = exchange(OPEN, 0, null);
        } finally {
            // The answer holds the version (4 bytes) and the data size limit (2 bytes), big-endian
            session.state = (answer != null && answer.length >= 6) ? _28.OPEN : _28.CLOSED;
        }
        if (session.state != _28.OPEN) {
            throw new ProtocolException(_26.UNKNOWN, answer, false);
        }
        ByteBuffer fields = ByteBuffer.wrap(answer);
        version = fields.getInt();
        limit = fields.getShort() & 0xFFFF;
    }

    private boolean openQuietly() {
        try {
            open();
            return true;
        } catch (ProtocolException ex) {
            return false;
        }
    }

    private byte[] exchange(int command, int index, byte[] data) throws ProtocolException {
        int sequence = session.request(command);
        Packet reply = null;
        try {
            receiver.clearError();
            peer.send(new Packet(session.id, command, sequence, false, false, index, data, 0, session._3_2).serialize());
            for (int i = 0; i < timeout && reply == null; i++) {
                receiver.throwPendingError();
                reply = receiver.waitReply(sequence, 1);
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } finally {
            session._6_2();
        }
        if (reply == null) {
            throw new ProtocolException(_26.TIMEOUT, false);
        }
        ProtocolException error = reply.toProtocolException();
        if (error != null) {
            throw error;
        }
        return reply.getPayload();
    }

}
