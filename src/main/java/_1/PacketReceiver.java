package _1;

import java.util.Vector;

/**
    Tool to receive and cache packets for a session
*/
public class PacketReceiver implements PacketCallback {

    private final Vector<Packet> replies = new Vector<Packet>();
    private final Vector<Packet> deferred = new Vector<Packet>();
    private final Vector<Packet> fragments = new Vector<Packet>();
    private final Session session;
    private ProtocolException error;

    /**
        Constructor
        @param owner the session owning this fabric
    */
    public PacketReceiver(Session owner) {
        session = owner;
    }

    void reset() {
        replies.clear();
        deferred.clear();
        fragments.clear();
        error = null;
    }

    protected void clearError() {
        error = null;
    }

    protected ProtocolException getError() {
        return error;
    }

    /**
        If an error is pending, throws it and clear it
        @throws ProtocolException the pending error
    */
    protected void throwPendingError() throws ProtocolException {
        // The error is cleared before it is thrown, so each error is thrown at most once.
        ProtocolException exception = error;
        clearError();
        if (exception != null) {
            throw exception;
        }
    }

    /**
        @inheritDoc
    */
    public void onPacket(byte[] data, byte[] address, int port) {
        Packet packet = new Packet();
        if (data != null && packet.parse(data)) {
            // With allowMacIfMissing false, a packet without a MAC fails here and only sets a
            // WRONG_PASSWORD error.
            if (packet.verifyMac(session.key, false)) {
                ProtocolException exception = packet.toProtocolException();
                // A packet without the command flag whose error is UNKNOWN goes to unknownReported
                // with its payload and sender before isFromDevice is consulted.
                if (!packet.hasCommandFlag() && exception != null && exception.getError() == ProtocolError.UNKNOWN) {
                    byte[] param = exception.getData();
                    session.unknownReported(param, address, port, packet.senderId);
                } else if (exception == null || session.getState() == Session.OPENING) {
                    if (session.isFromDevice(address, port)) {
                        if (session.isStream(packet.command)) {
                            // Index 0 hands only the first payload byte, unsigned, to startStream.
                            // An empty payload is ignored.
                            if (packet.getIndex() == 0) {
                                byte[] param = packet.getPayload();
                                if (param != null && param.length > 0) {
                                    session.startStream(param[0] & 0xFF);
                                }
                            } else {
                                // When takeSequence equals storeSequence, the stored fragments are
                                // dropped before the new one is added.
                                if (session.takeSequence == session.storeSequence) {
                                    fragments.clear();
                                }
                                fragments.add(packet);
                                session.fragmentStored();
                            }
                        } else if (session.isReply(packet.command, packet.sequence)) {
                            session.replied();
                            replies.add(packet);
                        } else {
                            session.countIgnored();
                        }
                    }
                } else {
                    error = exception;
                }
            } else {
                // Only the latest error is kept. One not yet thrown is overwritten.
                error = new ProtocolException(ProtocolError.WRONG_PASSWORD, false);
            }
        }
    }

    /**
        Waits for the reply to a request
        @param sequence the request's sequence
        @param timeout the timeout
        @return the packet, or null if no reply found within the timeout
        @throws java.lang.InterruptedException if interrupted
    */
    public synchronized Packet waitReply(int sequence, int timeout) throws InterruptedException {
        Packet result = null;
        // Polls once per millisecond of sleep, so timeout counts polls and lasts at least that
        // many milliseconds. The lock is held throughout, so other synchronized calls wait.
        for (int i = 0; i < timeout; i++) {
            result = takeReply(sequence);
            if (result == null) {
                Thread.sleep(1);
            } else {
                break;
            }
        }
        return result;
    }

    /**
        Takes the reply to a request, or null if not found
        @param sequence the request's sequence
        @return the packet, or null if not found
        @throws java.lang.InterruptedException if interrupted
    */
    public synchronized Packet takeReply(int sequence) throws InterruptedException {
        Packet result = null;
        if (replies.size() > 0) {
            for (int i = 0; i < replies.size(); i++) {
                // The argument is compared with each reply's sequence byte. The first match is
                // removed and returned.
                if (sequence == replies.get(i).sequence) {
                    result = replies.remove(i);
                    break;
                }
            }
        }
        return result;
    }

    /**
        Receive a whole fragmented data
        @param timeout the timeout
        @return the data, or null if not received within the timeout
        @throws ProtocolException if the fragments are out of sync
        @throws java.lang.InterruptedException if interrupted
    */
    public byte[] receive(int index, int timeout) throws ProtocolException, InterruptedException {
        // Deferred fragments for this index are served first, without waiting.
        byte[] result = takeDeferred(index);
        boolean outOfSync = false;
        if (result == null) {
            int i = 0;
            if (timeout <= 0) {
                i = -1;  // receive() should do at least one iteration
            }
            while(i == -1 || (i < timeout && result == null)) {
                // Fragments are only taken while takeSequence differs from storeSequence. If the
                // matching one is not stored, the receiver is out of sync.
                if (session.takeSequence != session.storeSequence) {
                    Packet fragment = takeFragment();
                    if (fragment == null) {
                        outOfSync = true;
                        break;
                    } else if (fragment.getIndex() == index) {
                        result = fragment.getPayload();
                    } else {
                        deferred.add(fragment);
                    }
                }
                if (i == -1) {
                    break;
                } else if (result == null) {
                    Thread.sleep(1);
                }
                i++;
            }
        }
        if (outOfSync) {
            // fragmentTaken is called before SYNCHRONIZATION is thrown.
            session.fragmentTaken();
            throw new ProtocolException(ProtocolError.SYNCHRONIZATION, false);
        }
        return result;
    }

    private byte[] takeDeferred(int index) {
        byte[] result = null;
        if (deferred.size() > 0) {
            // 256 spans one wrap of the single-byte sequence. Sequences at or below storeSequence
            // count as wrapped, so the nearest ahead wins: with storeSequence at 250, sequence 252
            // beats 3, which ranks as 259.
            int currentSequence = session.storeSequence;
            // 0xFFFF is above any ranked value, since those stay below 512.
            int minimalSequence = 0xFFFF;
            int pos = -1;
            for (int i = 0; i < deferred.size(); i++) {
                Packet p = deferred.get(i);
                if (index == p.getIndex()) {
                    int seq = p.sequence;
                    if (seq <= currentSequence) {
                        seq += 256;
                    }
                    if (minimalSequence > seq) {
                        minimalSequence = seq;
                        pos = i;
                    }
                }
            }
            if (pos >= 0) {
                Packet p = deferred.remove(pos);
                result = p.getPayload();
            }
        }
        return result;
    }

    private Packet takeFragment() {
        Packet result = null;
        for (int i = 0; i < fragments.size() && result == null; i++) {
            Packet fragment = fragments.get(i);
            // Takes the fragment whose sequence equals takeSequence, and calls fragmentTaken only
            // when one is found.
            if (fragment.sequence == session.takeSequence) {
                result = fragment;
            }
        }
        if (result != null) {
            session.fragmentTaken();
            fragments.remove(result);
        }
        return result;
    }

}
