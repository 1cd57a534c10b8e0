package _1;

import java.util.Arrays;

/**
    Raw packet for the custom protocol
*/
public class Packet {

    /**
     * Header: bytes 0-3 senderId little-endian, 4 command, 5 sequence, 6-7 control big-endian. The
     * body is the payload, then an optional 2-byte length field, then an optional MAC_SIZE-byte
     * MAC.
     */
    static final int HEADER_SIZE = 8;
    static final int MAC_SIZE = 20;
    static final int LENGTH_SIZE = 2;

    /**
     * The low 13 bits of control hold the index (0 to 0x1FFF). 0x2000 marks a MAC, 0x4000 a length
     * field, and 0x8000 is set on every split packet.
     */
    int senderId, command, sequence, control;
    byte[] body;

    /**
        Constructor
    */
    public Packet(int sender, int cmd, int seq, boolean canSplit, boolean ordered, int index, byte[] param, int totalLength, byte[] password) {
        senderId = sender;
        command = cmd;
        sequence = seq;
        // The index is masked to 13 bits, so 0x2001 becomes 1.
        control = index & 0x1FFF;
        if (param != null) {
            // param is copied here, unlike setBody, which keeps the caller's array.
            body = param.clone();
        } else {
            body = new byte[0];
        }
        if (canSplit) {
            // A split packet with totalLength 0 gets only 0x8000 and no length field. The ordered
            // case sets both high flags.
            if (totalLength == 0) {
                control |= 0x8000;
            } else {
                if (ordered) {
                    control |= 0xC000;
                } else {
                    control |= 0x4000;
                }
                // Append the total length as a length field
                byte[] tail = body;
                body = new byte[body.length+LENGTH_SIZE];
                System.arraycopy(tail, 0, body, 0, tail.length);
                // Big-endian, low 16 bits only: a totalLength of 300 gives the bytes 0x01, 0x2C.
                body[tail.length] = (byte)(totalLength >> 8);
                body[tail.length+1] = (byte)(totalLength);
            }
        }
        if (password != null && password.length > 0) {
            byte[] content = body;
            // The flag is set before serialize, so the MAC covers a header that already marks it
            // and a body without it. verifyMac rebuilds the same input. Only the first MAC_SIZE
            // bytes of the result are appended.
            control |= 0x2000; // Set containing-mac flag
            byte[] mac = MacUtil.computeMac(serialize(), password);
            body = new byte[content.length+MAC_SIZE];
            System.arraycopy(content, 0, body, 0, content.length);
            System.arraycopy(mac, 0, body, content.length, MAC_SIZE);
        }
    }

    /**
        Constructor
    */
    public Packet() {
    }

    /**
        Does the packet have a MAC at the end?
        @return true if the packet has a MAC at the end
    */
    public boolean hasMac() {
        return ((control & 0x2000) != 0);
    }

    /**
        Does the packet have protection/length flags set?
        @return true if the packet has protection/length flags set
    */
    public boolean hasHighFlags() {
        return ((control & 0xC000) != 0);
    }

    /**
        Does the packet have a length field?
        @return true if the packet has a length field
    */
    public boolean hasLengthField() {
        return ((control & 0x4000) != 0);
    }

    /**
        Getter for sender id
        @return the sender id
    */
    public int getSenderId() {
        return senderId;
    }

    /**
        Setter for sender id
        @param id the sender id
    */
    public void setSenderId(int id) {
        senderId = id;
    }

    /**
        Getter for index
        @return the index
    */
    public int getIndex() {
        return (control & 0x1FFF);
    }

    /**
        Setter for index
        @param param the index
    */
    public void setIndex(int param) {
        // param is ORed in unmasked, so it must stay within 0 to 0x1FFF or it changes the flags.
        control &= 0xE000;
        control |= param;
    }

    /**
        Getter for command
        @return the command
    */
    public int getCommand() {
        // The top bit of command is a separate flag, read by hasCommandFlag.
        return (command & 0x7F);
    }

    /**
        Does this packet respond to the command?
        @return true if the packet responds to its command
    */
    public boolean hasCommandFlag() {
        return ((command & 0x80) != 0);
    }

    /**
         Setter for body
         @param param the body
    */
    public void setBody(byte[] param) {
        // 0x8000 is cleared as well. The array is kept as given, not copied.
        control &= 0x1FFF;  // Clear possible length and MAC flags
        if (param != null) {
            body = param;
        } else {
            body = new byte[0];
        }
    }

    /**
        Getter for length field
        @return the length field
    */
    public int getLengthField() {
        if (hasLengthField()) {
            int offset = getPayloadLength();
            // The length field sits right after the payload and before the MAC. A body too short
            // for it reads as 0.
            if (body.length >= offset + LENGTH_SIZE) {
                return ((body[offset] & 0xFF) << 8) + (body[offset+1] & 0xFF);
            }
        }
        return 0;
    }

    private int getPayloadLength() {
        int i = body.length;
        if (hasLengthField()) {
            i -= LENGTH_SIZE;
        }
        if (hasMac()) {
            i -= MAC_SIZE;
        }
        // Clamped, so a body shorter than its flags claim gives an empty payload. A 25-byte body
        // with both flags gives 25 - 2 - 20 = 3.
        return Math.max(i, 0);
    }

    /**
        Getter for the payload
        @return the payload
    */
    public byte[] getPayload() {
        byte[] payload = new byte[getPayloadLength()];
        System.arraycopy(body, 0, payload, 0, payload.length);
        return payload;
    }

    /**
        Extract an error from the packet
        @return the extracted error
    */
    public ProtocolException toProtocolException() {
        ProtocolException result = null;
        int index = control & 0x1FFF;
        // The index bits go to ProtocolError._95. A null result means the packet yields no exception.
        ProtocolError error = ProtocolError.fromIndex(index);
        if (error != null) {
            result = new ProtocolException(error, getPayload(), true);
        }
        return result;
    }

    /**
        Did the packet pass a mac verification?
        @param password password
        @param allowMacIfMissing set to true if you want to return true when no mac is present
        @return true if the packet passed a mac verification
    */
    public boolean verifyMac(byte[] password, boolean allowMacIfMissing) {
        boolean result = allowMacIfMissing;
        // Without the MAC flag the result is just allowMacIfMissing. With the flag, a short body
        // or a null password fails.
        if (hasMac()) {
            if (body.length >= MAC_SIZE && password != null) {
                byte[] tmp = body;
                byte[] receivedMac = new byte[MAC_SIZE];
                System.arraycopy(body, body.length-MAC_SIZE, receivedMac, 0, receivedMac.length);
                body = new byte[tmp.length-MAC_SIZE];  // Temporary shrink packet to compute correct mac
                System.arraycopy(tmp, 0, body, 0, body.length);
                byte[] computedMac = MacUtil.computeMac(serialize(), password);
                body = tmp;  // Restore full length
                result = Arrays.equals(receivedMac, computedMac);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
        Getter for the mac
        @return the mac or null
    */
    public byte[] getMac() {
        byte[] mac = null;
        if (hasMac() && body.length >= MAC_SIZE) {
            mac = new byte[MAC_SIZE];
            System.arraycopy(body, body.length-MAC_SIZE, mac, 0, mac.length);
        }
        return mac;
    }

    /**
        Computes the mac
        @param password password
        @return the mac or null
    */
    public byte[] computeMac(byte[] password) {
        byte[] mac = null;
        // The input is the same as in verifyMac: the header as it is, plus the body without its
        // last MAC_SIZE bytes. Null when the flag, body or password is missing.
        if (hasMac() && body.length >= MAC_SIZE && password != null) {
            byte[] tmp = body;
            byte[] receivedMac = new byte[MAC_SIZE];
            System.arraycopy(body, body.length-MAC_SIZE, receivedMac, 0, receivedMac.length);
            body = new byte[tmp.length-MAC_SIZE];  // Temporary shrink packet to have correct size for computing correct mac
            System.arraycopy(tmp, 0, body, 0, body.length);
            mac = MacUtil.computeMac(serialize(), password);
            body = tmp;  // Restore full length
        }
        return mac;
    }

    /**
        Serializes the packet
        @return  the serialized packet
    */
    public byte[] serialize() {
        byte[] param = new byte[HEADER_SIZE+body.length];
        // senderId is little-endian, so 0x01020304 is written 04 03 02 01. command and sequence
        // keep only their low byte.
        param[0] = (byte)senderId;
        param[1] = (byte)(senderId >> 8);
        param[2] = (byte)(senderId >> 16);
        param[3] = (byte)(senderId >> 24);
        param[4] = (byte)(command & 0xFF);
        param[5] = (byte)(sequence & 0xFF);
        param[6] = (byte)(control >> 8);
        param[7] = (byte)(control);
        System.arraycopy(body, 0, param, HEADER_SIZE, body.length);
        return param;
    }

    /**
        Parses and extracts data from a packet
        @param param the packet
        @return true if the packet could be successfully parsed
    */
    public boolean parse(byte[] param) {
        // Anything shorter than the 8-byte header is refused and leaves all fields untouched.
        if (param != null && param.length >= HEADER_SIZE) {
            // Rebuilt from byte 3 down to byte 0, mirroring serialize. The whole body, including
            // any length field and MAC, is kept.
            senderId = param[3] & 0xFF;
            senderId <<= 8;
            senderId |= param[2] & 0xFF;
            senderId <<= 8;
            senderId |= param[1] & 0xFF;
            senderId <<= 8;
            senderId |= param[0] & 0xFF;
            command = param[4] & 0xFF;
            sequence = param[5] & 0xFF;
            control = ((param[6] & 0xFF) << 8) + (param[7] & 0xFF);
            body = new byte[param.length-HEADER_SIZE];
            System.arraycopy(param, HEADER_SIZE, body, 0, body.length);
            return true;
        }
        return false;
    }

}
