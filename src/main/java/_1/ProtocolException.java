package _1;

/**
    An exception occurring during exchanges on the custom protocol
*/
@SuppressWarnings("serial")
public class ProtocolException extends Exception {

    public final ProtocolError error;
    public final byte[] data;
    public final boolean fromPacket;

    /**
        Constructor
        @param err the error code
        @param param error payload
        @param parsed was it extracted from a packet?
    */
    public ProtocolException(ProtocolError err, byte[] param, boolean parsed) {
        // The message comes from err.getMessage(), so err must not be null.
        super(err.getMessage());
        error = err;
        // data is stored as given, and is null when the two-argument constructor is used.
        data = param;
        // Packet.toProtocolException passes true. The errors PacketReceiver raises itself pass
        // false.
        fromPacket = parsed;
    }

    /**
        Constructor
        @param err the error code
        @param parsed was it extracted from a packet?
    */
    public ProtocolException(ProtocolError err, boolean parsed) {
        this(err, null, parsed);
    }

    /**
        Getter for error
        @return the error
    */
    public ProtocolError getError() {
        return error;
    }

    /**
        Getter for data
        @return the data
    */
    public byte[] getData() {
        return data;
    }

    /**
        Was the error extracted from a received packet?
        @return true if it was extracted from a received packet
    */
    public boolean isFromPacket() {
        return fromPacket;
    }

}
