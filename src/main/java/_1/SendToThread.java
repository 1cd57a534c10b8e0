package _1;

/**
    Thread to send a packet to a rogue address
*/
class SendToThread extends Thread {

    final Transport transport;
    private final byte[] data, address;
    private final int port;

    /**
        Constructor
        @param t parent transport
        @param _data the packet
        @param _address the recipient
        @param _port the IP port
    */
    SendToThread(Transport t, byte[] _data, byte[] _address, int _port) {
        super();
        transport = t;
        data = _data;
        address = _address;
        port = _port;
    }

    /**
     * Trying every interface runs apart from the caller. The result of the send is dropped.
     */
    public void run() {
        transport.socket.sendTo(data, address, port);
    }

}
