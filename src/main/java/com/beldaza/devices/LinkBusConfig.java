/*
 * Configures a networked device over the link inherited from SimpleIP: each setter packs its
 * arguments into a byte array for sendCommand, which returns true when the device replies with no
 * data, and each getter sends a request code and decodes the reply bytes. Multi-byte numbers are
 * sent and read big-endian. A key given to the constructor is set on the link before any call.
 */
package com.beldaza.devices;

import java.io.IOException;

public class LinkBusConfig extends SimpleIP {

	public LinkBusConfig (byte[] deviceIp, byte[] encryptionKey) {
		super(deviceIp);
		// Setup encryption key
		if (encryptionKey != null) {
			link.setKey(encryptionKey);
		}
	}

	public boolean setNewPassword(byte[] newPassword) throws IOException {
		return sendCommand(0x10, newPassword);
	}

	public boolean setHostname(String hostname) throws IOException {
		// getBytes and new String in getHostname both use the platform default charset.
		return sendCommand(0x11, hostname.getBytes());
	}

	public String getHostname() throws IOException {
		byte[] uid = request(0x21,null);
		return uid != null ? new String(uid) : null;
	}

	public boolean setConfig(boolean allowCloudConfig, boolean allowCloudRemote, boolean enforceEncryption) throws IOException {
		// Each bit is set when its flag is false: all true gives 0x00, all false gives 0x07.
		byte buffer = 0x00;
		buffer |= (byte)(allowCloudConfig?0:1);
		buffer |= (byte)(allowCloudRemote?0:2);
		buffer |= (byte)(enforceEncryption?0:4);
		return setConfig(buffer);
	}

	public boolean setConfig(int config) throws IOException {
		byte[] buffer = new byte[1];
		buffer[0] = (byte)(config&0xFF);
		return sendCommand(0x12, buffer);
	}

	public int getConfig() throws IOException {
		int config = 0;
		byte[] buffer = request(0x22,null);
		// A null or empty reply yields 0, the same as a device reporting no bits set.
		if (buffer != null && buffer.length>0) {
			config = buffer[0] & 0xFF;
		}
		return config;
	}

	public boolean setIPv4(byte[] ipAddress, int netmask, byte[] gateway) throws IOException {
		boolean res = false;
		if (ipAddress != null && gateway != null) {
			// Payload is address, one mask byte, then gateway; with two 4-byte addresses it is 9
			// bytes, mask at index 4.
			byte[] buffer = new byte[ipAddress.length+1+gateway.length];
			System.arraycopy(ipAddress, 0, buffer, 0, ipAddress.length);
			buffer[ipAddress.length] = (byte)(netmask&0xFF);
			System.arraycopy(gateway, 0, buffer, ipAddress.length+1, gateway.length);
			res = sendCommand(0x13, buffer);
		}
		return res;
	}

	public byte[] getIPv4Address() throws IOException {
		return request(0x24,null);
	}

	public int getIPv4Mask() throws IOException {
		int mask = 0;
		byte[] buffer = request(0x23,null);
		if (buffer != null && buffer.length>0) {
			mask = buffer[0] & 0xFF;
		}
		return mask;
	}

	public byte[] getIPv4GatewayAddress() throws IOException {
		return request(0x25,null);
	}

	public boolean setRegistrationGateway(byte[] ipAddress, int port, byte[] encryptionKey) throws IOException {
		boolean res = false;
		// If either array is null, nothing is sent and false is returned.
		if (ipAddress != null && encryptionKey != null) {
			byte[] buffer = new byte[ipAddress.length+2+encryptionKey.length];
			System.arraycopy(ipAddress, 0, buffer, 0, ipAddress.length);
			// Port goes high byte first: 8080 (0x1F90) becomes 0x1F, 0x90.
			buffer[ipAddress.length] = (byte)((port>>8)&0xFF);
			buffer[ipAddress.length+1] = (byte)(port&0xFF);
			System.arraycopy(encryptionKey, 0, buffer, ipAddress.length+2, encryptionKey.length);
			res = sendCommand(0x14, buffer);
		}
		return res;
	}

	public byte[] getRegistrationGatewayAddress() throws IOException {
		return request(0x26,null);
	}

	public int getRegistrationGatewayPort() throws IOException {
		int port = 0;
		byte[] buffer = request(0x27,null);
		// Fewer than two reply bytes yields 0.
		if (buffer != null && buffer.length>1) {
			port = buffer[0] & 0xFF;
			port <<= 8;
			port |= buffer[1] & 0xFF;
		}
		return port;
	}

}
