package _1;

/**
    Thread to send a packet to a specific address
*/
class SendThread extends Thread {

    final Transport transport;
    private final int scopeId;
    private final byte[] data, address;
    private final int port;

    /**
        Constructor
        @param t parent transport
        @param _data the packet
        @param _address the recipient
        @param _port the IP port
        @param _scopeId the scope id
    */
    SendThread(Transport t, byte[] _data, byte[] _address, int _port, int _scopeId) {
        super();
        transport = t;
        data = _data;
        address = _address;
        port = _port;
        scopeId = _scopeId;
    }

    /**
     * The socket send runs on its own thread so Transport.send never blocks. The result of the
     * send is dropped.
     */
    public void run() {
        transport.socket.send(data, address, port, scopeId);
    }

}
