package _1;

/**
    A callback to be called with received packets
*/
public interface PacketCallback {
    /**
        Called when a packet has been received
        @param data the packet
        @param address the address of the sender
        @param port the IP port of the sender
    */
    public void onPacket(byte[] data, byte[] address, int port);
}
