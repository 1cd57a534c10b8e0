package _1;

/**
    Peer for connection-oriented protocol
*/
public class Peer {

    private final PeerListener listener;
    private final Transport transport;

    final byte[] address;
    final int port;
    int scopeId;
    PacketCallback callback;
    private boolean started;

    /**
        Constructor
        @param t the transport on which we are connected
        @param addr the address
        @param p the IP port
    */
    public Peer(Transport t, byte[] addr, int p) {
        listener = new PeerListener(this);
        scopeId = -1;
        address = addr;
        port = p;
        transport = t;
        started = false;
    }

    /**
        Start listening the peer
        @return true if it is really started
    */
    public boolean start() {
        // Calling start again detaches first, so the listener is never registered twice.
        if (started) {
            stop();
        }
        // Needs an address, a port above 0 and a transport. Otherwise the peer stays stopped and
        // start returns false.
        if (address != null && port > 0 && transport != null) {
            started = true;
            transport.addListener(listener);
        }
        return started;
    }

    /**
        Start listening the peer
        @param pc the packet callback
        @return true if it is really started
    */
    public boolean start(PacketCallback pc) {
        // The callback is set before listening begins.
        callback = pc;
        return start();
    }

    /**
        Stop listening the peer
    */
    public void stop() {
        // With scopeId reset, the next send goes through sendTo until a packet from the peer
        // records a scope again.
        scopeId = -1;
        started = false;
        if (transport != null) {
            transport.removeListener(listener);
        }
    }

    /**
        Is the peer still alive?
        @return true if alive
    */
    public boolean isActive() {
        // Transport.isOpen may itself close the transport when its receive thread has ended.
        if (transport != null && !transport.isOpen()) {
            return false;
        }
        return started;
    }

    /**
        Getter for the address
        @return the address
    */
    public byte[] getAddress() {
        return address;
    }

    /**
        Getter for the IP port
        @return the port
    */
    public int getPort() {
        return port;
    }

    /**
        Send an UDP packet. If address is IPV6, scopeId should be set previously. 
        @param param the packet
        @return true if the packet is really sent
    */
    public boolean send(byte[] param) {
        // started is not checked here. The choice is only between a direct send and a try over all
        // interfaces.
        if (scopeId >= 0) {
            return transport.send(param, address, port, scopeId);
        } else {
            return transport.sendTo(param, address, port);
        }
    }

}
