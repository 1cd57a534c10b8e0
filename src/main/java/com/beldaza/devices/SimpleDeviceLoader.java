package com.beldaza.devices;

import java.io.IOException;

public class SimpleDeviceLoader extends SimpleIP {

	protected boolean ready = false;

	private int deviceVersion = 0;

	/**
	 * Allocate JEPntBoard object with a device IP address
	 * 
	 * @param deviceIp
	 *            device IP (4 bts Ipv4 or 8/16 or more bits Ipv6 address)
	 */
	public SimpleDeviceLoader(byte[] deviceIp) {
		super(deviceIp);
	}

	/**
	 * Open the JEPnt Board, downloader mode, no security.
	 * 
	 * @return true on success
	 * @throws IOException
	 */
	public boolean open() throws IOException {
		try {
			this.ready = sendCommand(0x20,null);
			this.opened = this.ready;
		}
		catch (IOException ex) {
			// Timeouts propagate. Any other failure is checked against the device version, which
			// throws if it differs. Otherwise false is returned.
			this.ready = false;
			this.opened = false;
			if (getError(ex) == SimpleIPError.TIMEOUT) {
				throw ex;
			} else {
				// The failure may come from a wrong device version.
				checkVersion();
			}
		}
		return this.ready;
	}

	/**
	 * Open the JEPnt Board, downloader mode, secure SimpleIP stream.
	 * 
	 * @param password
	 *            SimpleIP password
	 * @return true on success
	 * @throws IOException
	 */
	public boolean open(byte[] password) throws IOException {
		try {
			this.ready = sendCommand(0x21,password);
			this.opened = this.ready;
		}
		catch (IOException ex) {
			this.ready = false;
			this.opened = false;
			if (getError(ex) == SimpleIPError.TIMEOUT) {
				throw ex;
			} else {
				// The failure may come from a wrong device version.
				checkVersion();
			}
		}
		return this.ready;
	}

	/**
	 * Close connection
	 */
	public void close() {
		// Resetting the version makes the next checkVersion query the device again.
		this.deviceVersion = 0;
		this.ready = false;
		// Only after a successful open. Errors are swallowed so the base close always runs.
		if (this.opened) {
			try {
				sendCommand(0x22,null);
			} catch (Exception ex) {
				// Nothing else we can do.
			}
		}
		super.close();
	}

	/**
	 * Reset EEPROM settings
	 * 
	 * @return true on success
	 * @throws IOException
	 */
	public boolean resetConfig() throws IOException {
		boolean res = false;
		// checkVersion throws rather than returning false, so a wrong version surfaces here as an
		// IOException.
		if (checkVersion()) {
			res = sendCommand(0x23,null);
		}
		return res;
	}

	/**
	 * Get the address size
	 * 
	 * @return Address size (0..255)
	 * @throws IOException
	 */
	public int getAddressSize() throws IOException {
		int res = 0;
		byte[] data = request(0x24,null);
		if (data != null && data.length > 0) {
			res = data[0] & 0xFF;
		}
		return res;
	}

	/**
	 * Get the first sector address
	 * 
	 * @return First sector address
	 * @throws IOException
	 */
	public int getAddressStart() throws IOException {
		int res = 0;
		byte[] data = request(0x25,null);
		if (data != null && data.length > 0) {
			// Bytes are read big-endian: {0x01, 0x00} gives 256. Beyond four bytes, the high ones
			// are shifted out of the int.
			for (int i = 0; i < data.length; i++) {
				res <<= 8;
				res |= data[i] & 0xFF;
			}
		}
		return res;
	}

	/**
	 * Get the sector size in bytes
	 * 
	 * @return Sector size in byte
	 * @throws IOException
	 */
	public int getSectorSize() throws IOException {
		int res = 0;
		byte[] data = request(0x26,null);
		if (data != null && data.length > 0) {
			for (int i = 0; i < data.length; i++) {
				res <<= 8;
				res |= data[i] & 0xFF;
			}
		}
		return res;
	}

	/**
	 * Get the last sector address
	 * 
	 * @return The last sector address
	 * @throws IOException
	 */
	public int getAddressEnd() throws IOException {
		int res = 0;
		byte[] data = request(0x27,null);
		if (data != null && data.length > 0) {
			for (int i = 0; i < data.length; i++) {
				res <<= 8;
				res |= data[i] & 0xFF;
			}
		}
		return res;
	}

	/**
	 * Write a sector
	 * 
	 * @param sectorAddress
	 *            address of the sector to write
	 * @param sectorData
	 *            sector data
	 * @return True on success
	 * @throws IOException
	 */
	public boolean writeSector(int sectorAddress, byte[] sectorData) throws IOException {
		boolean res = false;
		// Nothing is sent before a successful open. The address is sent as its low 16 bits,
		// big-endian, so 0x0120 becomes 0x01, 0x20.
		if (this.ready && sectorData != null && sectorData.length > 0) {
			byte[] data = new byte[sectorData.length+2];
			data[0] = (byte)((sectorAddress>>8)&0xFF);
			data[1] = (byte) (sectorAddress&0xFF);
			System.arraycopy(sectorData,0,data,2,sectorData.length);
			res = sendCommand(0x28, data);
		}
		return res;
	}

	/**
	 * Check device version
	 * 
	 * @return true if ok
	 * @throws IOException
	 */
	private boolean checkVersion() throws IOException {
		boolean res = false;
		// The version is fetched once and cached until close().
		if (this.deviceVersion == 0) {
			this.deviceVersion = getVersion();
		}
		// Only this exact version is accepted. Any other value, including 0, throws.
		if (this.deviceVersion == 0x424C0001) {
			res = true;
		}
		else {
			throw new IOException("Wrong Device Version : "+deviceVersion);
		}
		return res;
	}

}
