package _1;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Enumeration;

/**
    Connectionless UDP socket
*/
public class UdpSocket {

    private DatagramSocket socket;
    private final DatagramPacket packet;

    /**
        Constructor
    */
    public UdpSocket() {
        socket = null;
        // Datagrams longer than 2048 bytes are cut to this size. The one packet is reused by every
        // receive, so the sender getters describe the last datagram received.
        byte[] receiveBuffer = new byte[2048];
        packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
    }

    /**
        Open the socket, and bind a port dynamically
    */
    public void open() {
        open(0);
    }

    /**
        Open the socket, and bind a specific port
        @param port the port, or 0 to bind a neglected port dynamically
    */
    public void open(int port) {
        // An open socket is only reopened when a specific port is asked for. open(0) on an open
        // socket keeps it and its port.
        if (!isOpen() || port > 0) {
            if (isOpen()) {
                close();
            }
            try {
                socket = new DatagramSocket(port);
                // Ten seconds is the default receive timeout. receive(0) keeps whichever timeout
                // was set last.
                socket.setSoTimeout(10*1000);
                socket.setReuseAddress(true);
            } catch (Exception ex) {
                // A failed bind leaves socket null, so isOpen reports false.
                socket = null;
            }
        }
    }

    /**
        Close the socket
    */
    public synchronized void close() {
        if (socket != null) {
            try {
                socket.setSoTimeout(1000);
                socket.close();
                socket = null;
            } catch (Exception ex) {
            }
        }
    }

    /**
        Is the socket open?
        @return true if the socket is open
    */
    public synchronized boolean isOpen() {
        if (socket != null) {
            return socket.isBound();
        }
        return false;
    }

    /**
        Send data on the socket
        @param data data to be sent
        @return true if the data has been sent
    */
    public boolean send(byte[] data, byte[] address, int port, int scopeId) {
        boolean result = false;
        if (isOpen() && data != null) {
            try {
                InetAddress inetAddress = InetAddress.getByAddress(address);
                // A scope id of 0 or more needs a 16-byte address. With a 4-byte address
                // getByAddress throws and send returns false, so IPv4 callers pass -1.
                if (scopeId >= 0) {
                    inetAddress = Inet6Address.getByAddress("", address, scopeId);
                }
                DatagramPacket sendPacket = new DatagramPacket(data, data.length, inetAddress, port);
                socket.send(sendPacket);
                result = true;
            } catch (Exception ex) {
                result = false;
            }
        }
        return result;
    }

    /**
        Send data to a rogue address in the local network.  Iterates in all interfaces.
        @param data data to be sent
        @return true if the data has been sent
    */
    public boolean sendTo(byte[] data, byte[] address, int port) {
        boolean result = false;
        try {
            InetAddress inetAddress = InetAddress.getByAddress(address);
            // Interfaces that reject the address are skipped. The result only reflects the last
            // interface that reached send.
            if (inetAddress instanceof Inet6Address && inetAddress.isLinkLocalAddress()) {  // IPv6 link-local address, we have to try all interfaces
                Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
                while (ifaces.hasMoreElements()) {
                    try {
                        NetworkInterface iface = ifaces.nextElement();
                        Inet6Address inetAddressV6 = Inet6Address.getByAddress("", address, iface);
                        result = send(data, address, port, inetAddressV6.getScopeId());
                    } catch (Exception ex) {
                    }
                }
            } else {
                result = send(data, address, port, -1);
            }
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
        Receive data on the socket
        @param waitTime how many milliseconds to wait for incoming data, 0 = keep the current timeout
        @return the received data
    */
    public byte[] receive(int waitTime) {
        byte[] data = null;
        // A negative waitTime returns null without touching the socket.
        if (waitTime >= 0 && isOpen()) {
            try {
                if (waitTime > 0) {
                    socket.setSoTimeout(waitTime);
                }
                socket.receive(packet);
                data = new byte[packet.getLength()];
                System.arraycopy(packet.getData(), 0, data, 0, packet.getLength());
            } catch (SocketTimeoutException ex) {
                // A timeout returns null but keeps the socket. The sender getters still describe
                // the previous datagram.
                data = null;
            } catch (Exception ex) {
                // Any other failure closes the socket, so isOpen reports false from then on.
                close();
            }
        }
        return data;
    }

    /**
        Returns the address of the sender last received
        @return the address
    */
    public byte[] getSenderAddress() {
        if (packet != null && packet.getAddress() != null) {
            return packet.getAddress().getAddress();
        }
        return null;
    }

    /**
        Returns the IP port of the sender last received
        @return the IP port
    */
    public int getSenderPort() {
        if (packet != null) {
            return packet.getPort();
        }
        return 0;
    }

    /**
        Returns the scope id of the sender last received
        @return the scope id, or -1 if the sender is not IPV6
    */
    public int getSenderScopeId() {
        // Stays -1 for IPv4 senders and before anything has been received.
        int scopeId = -1;
        if (packet != null) {
            InetAddress address = packet.getAddress();
            if (address != null) {
                if (address instanceof Inet6Address) {
                    Inet6Address addressV6 = (Inet6Address)address;
                    scopeId = addressV6.getScopeId();
                }
            }
        }
        return scopeId;
    }

}
