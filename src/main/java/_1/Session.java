package _1;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
    Session with one device: its key, the request in flight and the counters of the stream it pushes
*/
public class Session {

    /** Session states: closed, opening (errors then reach the replies), open */
    static final int CLOSED = 0, OPENING = 1, OPEN = 2;
    /** Command of the packets a device pushes on its stream */
    static final int STREAM = 0x04;
    /** Key used until the link is given one */
    static final byte[] DEFAULT_KEY = "SimpleIP".getBytes(StandardCharsets.US_ASCII);

    private final byte[] address;
    private final int port;
    /** MAC key of both directions */
    byte[] key = DEFAULT_KEY;
    /** Sequence following the last stream fragment stored, one byte wide */
    int storeSequence;
    /** Sequence of the next stream fragment to hand out, one byte wide */
    int takeSequence;
    /** Sender id of this session's packets, drawn at each opening */
    int id;
    int state = CLOSED;
    private int nextSequence;
    private int flightCommand;
    private int flightSequence = -1;
    /** Packets that answered no request in flight */
    int ignored;

    /**
        Constructor
        @param deviceAddress the device's address
        @param devicePort the device's UDP port
    */
    Session(byte[] deviceAddress, int devicePort) {
        address = deviceAddress;
        port = devicePort;
    }

    /**
        Put a request in flight
        @param command the request's command
        @return the request's sequence
    */
    int request(int command) {
        flightCommand = command;
        flightSequence = nextSequence;
        nextSequence = (nextSequence + 1) & 0xFF;
        return flightSequence;
    }

    /** Counts one more stream fragment stored */
    void fragmentStored() {
        storeSequence = (storeSequence + 1) & 0xFF;
    }

    /** Advances to the next stream fragment to hand out */
    void fragmentTaken() {
        takeSequence = (takeSequence + 1) & 0xFF;
    }

    /** @return true if the packet comes from this session's device */
    boolean isFromDevice(byte[] senderAddress, int senderPort) {
        return Arrays.equals(address, senderAddress) && port == senderPort;
    }

    /** @return true if the command carries stream data */
    boolean isStream(int command) {
        return command == STREAM;
    }

    /** @return true if the packet answers the request in flight */
    boolean isReply(int command, int sequence) {
        return sequence == flightSequence && command == (flightCommand | 0x80);
    }

    /** The request in flight is over */
    void replied() {
        flightSequence = -1;
    }

    /** A packet answered nothing in flight */
    void countIgnored() {
        ignored++;
    }

    /** A stream starts: its first fragment has the given sequence */
    void startStream(int first) {
        storeSequence = first;
        takeSequence = first;
    }

    /** @return the session state */
    int getState() {
        return state;
    }

    /**
        The device reports, unasked, that it no longer knows this session: it opens anew on the next
        request
    */
    void unknownReported(byte[] payload, byte[] senderAddress, int senderPort, int senderId) {
        if (isFromDevice(senderAddress, senderPort) && senderId == id) {
            state = CLOSED;
        }
    }

}
