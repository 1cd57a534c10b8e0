package com.beldaza.communication.linkbus;

import com.beldaza.communication.IChannelIO;
import com.beldaza.communication.linkbus.channel.IOPin;
import com.beldaza.devices.SimpleIPError;
import com.beldaza.storage.SimpleIPConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A port of 8 digital I/O
 *
 */
public class IOPort extends Common implements IChannelIO {
	private final IOPortOutputStream outputStream;
	private final IOPortInputStream inputStream;
	
	/**
	 * Constructor
	 * @param transport	Transport configuration
	 */
	public IOPort(SimpleIPConfig transport) {
		super(transport);
        outputStream = new IOPortOutputStream(this);
        inputStream = new IOPortInputStream(this);
	}
	
	/**
	 * Constructor
	 * @param ip	IP address
	 */
	public IOPort(byte[] ip) {
		super(ip);
        outputStream = new IOPortOutputStream(this);
        inputStream = new IOPortInputStream(this);
	}
	
	private int sampleRate = 1000000;
	private int interruptMask = 0;
	
    /**
     * Open the channel
     * @return	True if the channel is opened
     */
	public boolean open() throws IOException {
		if(super.sendCommand(0x1FFF, new byte[] {})) {
			super.opened = true;
			pendingChanges = queuedChanges;
			applyPending();
		}
		return super.opened;
	}
	
    @Override
    public void close() {
        super.close();
    }

    /**
     * Set sampling period, Sample rate will be (1/SamplePeriod) x1000000
	 * @param samplePeriod	Sampling period
     */
	public void setSamplePeriod(int samplePeriod) {
		setSampleRate(1000000 / samplePeriod);
	}
	
	/**
	 * Set sampling rate
	 * @param sampleRate	Sampling rate
	 */
	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
		pendingChanges |= 2;
		queuedChanges |= pendingChanges;
		try {
			applyPending();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Enable / disable interrupts of the 8 pins (Each bit)
	 * @param mask
	 */
	public void setInterrupt(int mask) {
		this.interruptMask = mask;
		pendingChanges |= 1;
		queuedChanges |= pendingChanges;
		try {
			applyPending();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Enable / disable interrupts of the 8 pins (One parameter by pin)
	 * @param d0
	 * @param d1
	 * @param d2
	 * @param d3
	 * @param d4
	 * @param d5
	 * @param d6
	 * @param d7
	 */
	public void setInterrupt(boolean d0, boolean d1, boolean d2, boolean d3, boolean d4, boolean d5, boolean d6, boolean d7) {
		int mask = d0 ? 1 : 0;
		mask |= d1 ? 2 : 0;
		mask |= d2 ? 4 : 0;
		mask |= d3 ? 8 : 0;
		mask |= d4 ? 0x10 : 0;
		mask |= d5 ? 0x20 : 0;
		mask |= d6 ? 0x40 : 0;
		mask |= d7 ? 0x80 : 0;
		setInterrupt(mask);
	}
	
	/**
	 * Pending interrupt events
	 * @param timeOutMS	Timeout delay
	 * @return	Pending interrupt events
	 * @throws IOException
	 */
	public byte[] waitForInterrupt(int timeOutMS) throws IOException {
        return requestRange(0x143, timeOutMS);
	}

	/**
	 * Get pin directions
	 * @return	Direction : Each bit is associated to a pin
	 * @throws IOException
	 */
	public int getDirection() throws IOException {
		int direction = -1;
        byte[] r = request(0x144, null);
        if(r != null && r.length == 2) {
            direction = (r[0] & 0xFF);
        }
        return direction;
	}

	/**
	 * Get pin values
	 * @return	Values : Each bit is associated to a pin
	 * @throws IOException
	 */
	public int getValue() throws IOException {
		int value = -1;
        byte[] r = request(0x144, null);
        if(r != null && r.length == 2) {
            value = (r[1] & 0xFF);
        }
        return value;
	}

	//////////////
	// Channels //
	//////////////

	/**
	 * Get a IO channel
	 * @param pinNumber
	 * @return
	 */
	public IOPin getPin(int pinNumber) {
		return new IOPin(this, pinNumber);
	}
	
	public static final int PIN_D0 = 0;
	public static final int PIN_D1 = 1;
	public static final int PIN_D2 = 2;
	public static final int PIN_D3 = 3;
	public static final int PIN_D4 = 4;
	public static final int PIN_D5 = 5;
	public static final int PIN_D6 = 6;
	public static final int PIN_D7 = 7;

	//////////////////////
	// Low level access //
	/***********************************************************************************/

	/**
	 * Read digital value
	 * @param maxLength
	 * @return
	 * @throws IOException
	 */
	public byte[] read(int maxLength) throws IOException {
		if(maxLength > getDataSizeLimit())
			throw new IOException(SimpleIPError.DATA_LIMIT.getMessage());
		return request(0x145, new byte[] {(byte)(maxLength & 0xFF), (byte)((maxLength >> 8) & 0xFF)});
	}
	
	/**
	 * Set digital value
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public int write(byte[] data) throws IOException {
		int result = 0;
		if(data != null) {
			byte[] r = request(0x146, data);
			if(r != null && r.length > 1) {
				result |= r[0]&0xFF; result<<=8;
				result |= r[1]&0xFF;
			}
		}
		return result;
	}

	/**
	 * Read digital value on a PIN
	 * @param pinNumber	Pin number to read
	 * @param maxLength	Maximum length
	 * @return
	 * @throws IOException
	 */
	public byte[] read(int pinNumber, int maxLength) throws IOException {
		if(maxLength > getDataSizeLimit())
			throw new IOException(SimpleIPError.DATA_LIMIT.getMessage());
		return request(0x147, new byte[] {(byte)(pinNumber), (byte)(maxLength & 0xFF), (byte)((maxLength >> 8) & 0xFF)});
	}

	/**
	 * Set digital value on a PIN
	 * @param pinNumber	Number of the pin to write
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public int write(int pinNumber, byte[] data) throws IOException {
		int result = 0;
		if(data != null) {
			byte[] r = new byte[data.length + 1];
			r[0] = (byte)(pinNumber);
			System.arraycopy(data, 0, r, 1, data.length);
			r = request(0x148, r);
			if(r != null && r.length > 1) {
				result |= r[0]&0xFF; result<<=8;
				result |= r[1]&0xFF;
			}
		}
		return result;
	}

	/**
	 * Read analog value
	 * @param pinNumber
	 * @param maxLength	Maximum length
	 * @return
	 * @throws IOException
	 */
	public double[] readAnalog(int pinNumber, int maxLength) throws IOException {
		maxLength *= 2;
		if(maxLength > getDataSizeLimit())
			throw new IOException(SimpleIPError.DATA_LIMIT.getMessage());
		double[] result = null;
		byte[] r = request(0x149, new byte[] {(byte)(pinNumber), (byte)(maxLength & 0xFF), (byte)((maxLength >> 8) & 0xFF)});
		if(r != null) {
			result = new double[r.length / 2];
			int idx = 0;
			for(int i = 0; i < r.length - 1; i += 2) {
				int v = r[i+1]&0x3;
				v<<=8;
				v |= r[i]&0xFF;
				result[idx++] = v / 1023.0;
			}
		}
		return result;
	}
	
	/**
	 * Get analog values
	 * @param pinNumber
	 * @return
	 * @throws IOException
	 */
	public double readAnalog(int pinNumber) throws IOException {
		double result = 0;
		double d[] = readAnalog(pinNumber, 1);
		if(d != null && d.length > 0)
			result = d[0];
		return result;
	}
	
	public static final int ANALOG_RDY = 1;
	public static final int ANALOG_XTAL1 = 2;
	public static final int ANALOG_PAGEL = 0;

	
	/* (non-Javadoc)
     * @see com.beldaza.communication.IChannelIO#getInputStream()
     */
    @Override
    public InputStream getInputStream() throws IOException {
        return this.inputStream;
    }

    /* (non-Javadoc)
     * @see com.beldaza.communication.IChannelIO#getOutputStream()
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        return this.outputStream;
    }

    private int pendingChanges = 0;
	private int queuedChanges = 0;
	
	private void applyPending() throws IOException {
		if(super.opened) {
			if((pendingChanges & 1) != 0) {
				super.sendCommand(0x143, new byte[] {(byte)(this.interruptMask & 0xFF)});
			}
			if((pendingChanges & 2) != 0) {
				super.sendCommand(0x142, new byte[] {(byte)(sampleRate & 0xFF), (byte)((sampleRate >> 8) & 0xFF),
						(byte)((sampleRate >> 16) & 0xFF), (byte)((sampleRate >> 24) & 0xFF)});
			}
			pendingChanges = 0;
		}
	}

    final void closeInternal() {
        close();
    }


}
