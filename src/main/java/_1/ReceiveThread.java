package _1;

/**
    Thread to receive UDP packets and call listeners
*/
class ReceiveThread extends Thread {

    final Transport transport;
    protected boolean stopRequested;
    protected int idleCount;

    /**
        Constructor
        @param t parent transport
    */
    ReceiveThread(Transport t) {
        super();
        stopRequested = false;
        idleCount = 0;
        transport = t;
    }

    public void run() {
        // idleCount is never reset. The thread ends after 50 closed-socket checks in total, about
        // five seconds of sleeping.
        while (!stopRequested && idleCount < 50) {
            try {
                if (transport.socket.isOpen()) {
                    byte[] data = transport.socket.receive(1000);
                    for (ReceiveListener listener : transport.listeners) {
                        // Listeners are also called with null data after each one-second timeout.
                        // The sender fields then repeat the last datagram. A listener that throws
                        // does not keep the packet from the others.
                        try {
                            listener.onPacket(data, transport.socket.getSenderAddress(), transport.socket.getSenderPort(), transport.socket.getSenderScopeId());
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    idleCount++;
                    Thread.sleep(100);
                }
            } catch (Exception ex) {
            }
        }
    }

}
