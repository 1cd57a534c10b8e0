package _1;

import java.util.Vector;

/**
    Connectionless UDP transport
*/
public class Transport {

    final Vector<ReceiveListener> listeners = new Vector<ReceiveListener>();
    final UdpSocket socket = new UdpSocket();
    private ReceiveThread receiveThread = null;

    /**
        Constructor
    */
    public Transport() {
    }

    /**
        Open the transport, and bind a port dynamically
    */
    public void open() {
        open(0);
    }

    /**
        Open the transport, and bind a specific port
        @param port the port, or 0 to bind a neglected port dynamically
    */
    public void open(int port) {
        if (isOpen()) {
            close();
        }
        socket.open(port);
        // A new thread starts even if the bind failed. It then ends once its idle limit is
        // reached.
        receiveThread = new ReceiveThread(this);
        receiveThread.start();
    }

    /**
        Close the socket
    */
    public void close() {
        if (receiveThread != null) {
            // The flag ends the loop and interrupt cuts a sleep short. Closing the socket
            // afterwards ends a blocked receive.
            receiveThread.stopRequested = true;
            receiveThread.interrupt();
            receiveThread = null;
        }
        socket.close();
    }

    /**
        Is the socket open?
        @return true if the socket is open
    */
    public boolean isOpen() {
        boolean result = false;
        // This check also closes the transport once the receive thread has ended, so isOpen has a
        // side effect.
        if (receiveThread != null && receiveThread.isAlive()) {
            result = socket.isOpen();
        } else {
            close();
            result = false;
        }
        return result;
    }

    /**
        Send data on the socket
        @param data data to be sent
        @return true if the data has been sent
    */
    public boolean send(byte[] data, byte[] address, int port, int scopeId) {
        if (isOpen()) {
            (new SendThread(this, data, address, port, scopeId)).start();
            return true;
        }
        return false;
    }

    /**
        Send data to a rogue address in the local network.  Iterates in all interfaces.
        @param data data to be sent
        @return true if the data has been sent
    */
    public boolean sendTo(byte[] data, byte[] address, int port) {
        if (isOpen()) {
            (new SendToThread(this, data, address, port)).start();
            return true;
        }
        return false;
    }

    /**
        Add a listener to transport receptions
        @param listener the listener
    */
    public void addListener(ReceiveListener listener) {
        // Removing first keeps a single entry per listener and moves it to the end of the call
        // order.
        listeners.remove(listener);
        listeners.add(listener);
    }

    /**
        Remove a listener from transport receptions
        @param listener the listener
    */
    public void removeListener(ReceiveListener listener) {
        listeners.remove(listener);
    }

}
