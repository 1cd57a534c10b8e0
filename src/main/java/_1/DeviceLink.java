package _1;

import java.nio.ByteBuffer;
import java.util.Random;

/**
    Link to one SimpleIP device over UDP. Each request is one packet whose index is the command code,
    answered by one packet with the same sequence; a session is opened before the first request.
*/
public class DeviceLink {

    /** The device's UDP port */
    static final int PORT = 0x8447;
    static final int OPEN = 0x01, REQUEST = 0x02, LOCKED_REQUEST = 0x03;
    private static final Random RANDOM = new Random();

    private final Transport transport = new Transport();
    private final Peer peer;
    private final Session session;
    private final PacketReceiver receiver;
    private int timeout = 3000;
    private int version;
    private int limit;

    /**
        Constructor
        @param ip the device's address
    */
    public DeviceLink(byte[] ip) {
        peer = new Peer(transport, ip, PORT);
        session = new Session(ip, PORT);
        receiver = new PacketReceiver(session);
    }

    /** @param timeoutMs how long a request waits for its answer */
    public void setTimeout(int timeoutMs) {
        timeout = timeoutMs;
    }

    /** @param key the MAC key */
    public void setKey(byte[] key) {
        session.key = key;
    }

    /** @return true while the session is open */
    public boolean isOpen() {
        return session.getState() == Session.OPEN && transport.isOpen();
    }

    /** @return the device's data size limit, 0 when unknown */
    public int getDataSizeLimit() {
        return openQuietly() ? limit : 0;
    }

    /** @return the device's version, 0 when unknown */
    public int getVersion() {
        return openQuietly() ? version : 0;
    }

    /** Close the session and the transport */
    public void close() {
        session.state = Session.CLOSED;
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
    public byte[] receive(int code, int timeoutMs) throws ProtocolException {
        open();
        receiver.throwPendingError();
        try {
            return receiver.receive(code, timeoutMs);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new ProtocolException(ProtocolError.TIMEOUT, false);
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
    public byte[] request(int code, byte[] data, boolean lock) throws ProtocolException {
        open();
        return exchange(lock ? LOCKED_REQUEST : REQUEST, code, data);
    }

    private void open() throws ProtocolException {
        if (isOpen()) {
            return;
        }
        if (!transport.isOpen()) {
            transport.open();
            peer.start(receiver);
        }
        receiver.reset();
        session.id = RANDOM.nextInt();
        session.state = Session.OPENING;
        byte[] answer = null;
        try {
            answer = exchange(OPEN, 0, null);
        } finally {
            // The answer holds the version (4 bytes) and the data size limit (2 bytes), big-endian
            session.state = (answer != null && answer.length >= 6) ? Session.OPEN : Session.CLOSED;
        }
        if (session.state != Session.OPEN) {
            throw new ProtocolException(ProtocolError.UNKNOWN, answer, false);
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
            peer.send(new Packet(session.id, command, sequence, false, false, index, data, 0, session.key).serialize());
            for (int i = 0; i < timeout && reply == null; i++) {
                receiver.throwPendingError();
                reply = receiver.waitReply(sequence, 1);
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } finally {
            session.replied();
        }
        if (reply == null) {
            throw new ProtocolException(ProtocolError.TIMEOUT, false);
        }
        ProtocolException error = reply.toProtocolException();
        if (error != null) {
            throw error;
        }
        return reply.getPayload();
    }

}
