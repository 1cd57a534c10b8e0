package _1;

import java.util.Vector;

/**
    Tool to receive and cache packets for a session
*/
public class PacketReceiver implements PacketCallback {

    private final Vector<Packet> replies = new Vector<Packet>();
    private final Vector<Packet> deferred = new Vector<Packet>();
    private final Vector<Packet> fragments = new Vector<Packet>();
    private final _28 session;
    private ProtocolException error;

    /**
        Constructor
        @param owner the session owning this fabric
    */
    public PacketReceiver(_28 owner) {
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
            if (packet.verifyMac(session._3_2, false)) {
                ProtocolException exception = packet.toProtocolException();
                // A packet without the command flag whose error is UNKNOWN goes to _4_2 with its
                // payload and sender before _12_2 is consulted.
                if (!packet.hasCommandFlag() && exception != null && exception.getError() == _26.UNKNOWN) {
                    byte[] param = exception.getData();
                    session._4_2(param, address, port, packet.senderId);
                } else if (exception == null || session._5_2() == 1) {
                    if (session._12_2(address, port)) {
                        if (session._13_2(packet.command)) {
                            // Index 0 hands only the first payload byte, unsigned, to _8_2. An
                            // empty payload is ignored.
                            if (packet.getIndex() == 0) {
                                byte[] param = packet.getPayload();
                                if (param != null && param.length > 0) {
                                    session._8_2(param[0] & 0xFF);
                                }
                            } else {
                                // When _11_2 equals _7_2, the stored fragments are dropped before
                                // the new one is added.
                                if (session._11_2 == session._7_2) {
                                    fragments.clear();
                                }
                                fragments.add(packet);
                                session._7_2();
                            }
                        } else if (session._14_2(packet.command, packet.sequence)) {
                            session._6_2();
                            replies.add(packet);
                        } else {
                            session._1_3();
                        }
                    }
                } else {
                    error = exception;
                }
            } else {
                // Only the latest error is kept. One not yet thrown is overwritten.
                error = new ProtocolException(_26.WRONG_PASSWORD, false);
            }
        }
    }

    /**
        Waits for the reply to a command
        @param command the command
        @param timeout the timeout
        @return the packet, or null if no reply found within the timeout
        @throws java.lang.InterruptedException if interrupted
    */
    public synchronized Packet waitReply(int command, int timeout) throws InterruptedException {
        Packet result = null;
        // Polls once per millisecond of sleep, so timeout counts polls and lasts at least that
        // many milliseconds. The lock is held throughout, so other synchronized calls wait.
        for (int i = 0; i < timeout; i++) {
            result = takeReply(command);
            if (result == null) {
                Thread.sleep(1);
            } else {
                break;
            }
        }
        return result;
    }

    /**
        Takes the reply to a command, or null if not found
        @param command the command
        @return the packet, or null if not found
        @throws java.lang.InterruptedException if interrupted
    */
    public synchronized Packet takeReply(int command) throws InterruptedException {
        Packet result = null;
        if (replies.size() > 0) {
            for (int i = 0; i < replies.size(); i++) {
                // The argument is compared with each reply's sequence byte. The first match is
                // removed and returned.
                if (command == replies.get(i).sequence) {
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
                // Fragments are only taken while _11_2 differs from _7_2. If the matching one is
                // not stored, the receiver is out of sync.
                if (session._11_2 != session._7_2) {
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
            // _9_2 is called before SYNCHRONIZATION is thrown.
            session._9_2();
            throw new ProtocolException(_26.SYNCHRONIZATION, false);
        }
        return result;
    }

    private byte[] takeDeferred(int index) {
        byte[] result = null;
        if (deferred.size() > 0) {
            // 256 spans one wrap of the single-byte sequence. Sequences at or below _7_2 count as
            // wrapped, so the nearest ahead wins: with _7_2 at 250, sequence 252 beats 3, which
            // ranks as 259.
            int keepLength = 256/2;
            int currentSequence = session._7_2;
            // 0xFFFF is above any ranked value, since those stay below 512.
            int minimalSequence = 0xFFFF;
            int pos = -1;
            for (int i = 0; i < deferred.size(); i++) {
                Packet p = deferred.get(i);
                if (index == p.getIndex()) {
                    int seq = p.sequence;
                    if (seq <= currentSequence) {
                        seq += keepLength*2;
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
            // Takes the fragment whose sequence equals _11_2, and calls _9_2 only when one is
            // found.
            if (fragment.sequence == session._11_2) {
                result = fragment;
            }
        }
        if (result != null) {
            session._9_2();
            fragments.remove(result);
        }
        return result;
    }

}
