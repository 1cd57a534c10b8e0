package _1;

/**
    Error codes of the custom protocol, numbered 0 to 7 in declaration order
*/
public enum ProtocolError {
    UNKNOWN, WRONG_DATETIME, SYNCHRONIZATION, WRONG_PASSWORD, BUSY, CLOSED, DATA_LIMIT, TIMEOUT;

    /**
        Getter for the message
        @return the error name in words
    */
    public String getMessage() {
        return name().toLowerCase().replace('_', ' ');
    }

    /**
        Getter for the code
        @return the error code
    */
    public int getCode() {
        return ordinal();
    }

    /**
        The error named by a packet index: an error answer carries its code + 1 in the index, so
        index 0 (stream start) and the command codes (0x10 and up) name none.
        @param index the packet index
        @return the error, or null
    */
    public static ProtocolError fromIndex(int index) {
        if (index >= 1 && index <= values().length) {
            return values()[index - 1];
        }
        return null;
    }

}
