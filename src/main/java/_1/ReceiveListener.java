package _1;

/**
    A callback to be called with received packets on a transport
*/
public interface ReceiveListener {
    /**
        Called when a packet has been received, or a timeout reached
        @param data the packet
        @param address the address of the sender
        @param port the IP port of the sender
        @param scopeId the scope id of the sender
    */
    public void onPacket(byte[] data, byte[] address, int port, int scopeId);
}
