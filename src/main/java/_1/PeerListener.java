package _1;

import java.util.Arrays;

/**
    A transport listener that forwards the packets of a peer to its callback
*/
class PeerListener implements ReceiveListener {

    final Peer p;

    /**
        Constructor
        @param peer the concerned peer
    */
    PeerListener(Peer peer) {
        p = peer;
    }

    /**
        @inheritDoc
    */
    public void onPacket(byte[] data, byte[] address, int port, int scopeId) {
        // Null data from timeouts and packets from another address or port are ignored. scopeId is
        // stored before the callback, so replies sent from it use the sender's scope.
        if (p.callback != null && data != null && Arrays.equals(p.address, address) && p.port == port) {
            p.scopeId = scopeId;
            p.callback.onPacket(data, address, port);
        }
    }

}
