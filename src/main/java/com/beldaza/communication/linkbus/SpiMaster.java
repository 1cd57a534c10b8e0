package com.beldaza.communication.linkbus;

import com.beldaza.communication.linkbus.channel.SpiChannel;
import com.beldaza.storage.SimpleIPConfig;

import java.io.IOException;

/**
 * SPI Master bus
 *
 */
public class SpiMaster extends Common {
	private int mode;
	private int clockDivisor;
	private int triggerMode;
	private byte[] interruptMask;
	private int clockRate;
	private int externalClock;
	
	/**
	 * Constructor
	 * @param ip	IP address
	 */
	public SpiMaster(byte[] ip) {
		super(ip);
	}
	
	/**
	 * Constructor
	 * @param transport	Transport configuration
	 */
	public SpiMaster(SimpleIPConfig transport) {
		super(transport);
	}
	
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
     * Set the way to wait for an interrupt
     * @param mode	Interrupt mode
     * @param config	Interrupt configuration
     * @param mask	
     */
	public void setInterrupt(int mode, int config, byte[] mask) {
		this.triggerMode = config & 0xF;
		this.triggerMode |= (mode << 4) & 0xF0; 
		this.interruptMask = mask;
		pendingChanges |= 1;
		queuedChanges |= pendingChanges;
		try {
			applyPending();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Set external Clock parameters
	 * @param externalClock	External clock source
	 */
	public void setExternalClock(int externalClock) {
		this.externalClock = externalClock;
		pendingChanges |= 4;
		queuedChanges |= pendingChanges;
		try {
			applyPending();
		} catch (IOException e) {
		}
	}
	
	public static final int DATAORDER_MSB = 0;
	public static final int DATAORDER_LSB = 1;
	public static final int CLOCKPOLARITY_NORMAL = 0;
	public static final int CLOCKPOLARITY_INVERTED = 2;
	public static final int CLOCKPHASE_LEADING = 0;
	public static final int CLOCKPHASE_TRAILING = 1;
	public static final int INTERRUPT_ONCHANGE = 0;
	public static final int INTERRUPT_ONLOWLEVEL = 1;
	public static final int INTERRUPT_ONHIGHLEVEL = 2;
	public static final int SLAVEADDR_CS = 1;
	public static final int SLAVEADDR_ExtClock = 2;
	public static final int SLAVEADDR_WP = 4;
	public static final int SLAVEADDR_HoldProg = 8;

	/**
	 * Set SPI parameters
	 * @param clockRate	SPI clock rate
	 * @param clockPolarity
	 * @param clockPhase
	 * @param dataOrder
	 */
	public void setParameters(int clockRate, int clockPolarity, int clockPhase, int dataOrder) throws IOException {
		this.clockRate = clockRate;
		// Mode: bit 0 data order, bit 1 clock phase, bit 2 clock polarity
		this.mode = dataOrder & 1;
		this.mode |= (clockPhase & 1) << 1;
		this.mode |= (clockPolarity & 2) << 1;
		pendingChanges |= 2;
		queuedChanges |= pendingChanges;
		applyPending();
	}

	/**
	 * Read interrupt event
	 * @param timeout	Timeout delay in millis
	 * @return
	 * @throws IOException
	 */
	public byte[] waitForInterrupt(int timeout) throws IOException {
        return requestRange(0x123, timeout);
        
	}
	
	/**
	 * Transfer datas on the bus
	 * @param address	Slave address
	 * @param data	Datas to send
	 * @return
	 * @throws IOException
	 */
	public byte[] transfer(int address, byte[] data) throws IOException {
		byte[] content = new byte[data.length + 1];
		content[0] = (byte)(address & 0xF);
		System.arraycopy(data, 0, content, 1, data.length);
		return request(0x125, content);
	}
	
	/**
	 * Get a channel
	 * @param address	Slave address
	 * @return
	 */
	public SpiChannel getChannel(int address) {
		return new SpiChannel(this, address);			
	}
		
	private int pendingChanges = 0;
	private int queuedChanges = 0;
	
	private void applyPending() throws IOException {
		if(super.opened) {
			if((pendingChanges & 1) != 0) {
				if(this.interruptMask == null || this.triggerMode == 0) {
					super.sendCommand(0x123, null);
				} else {
					byte[] cfg = new byte[1 + interruptMask.length];
					cfg[0] = (byte)(triggerMode & 0xFF);
					System.arraycopy(interruptMask, 0, cfg, 1, interruptMask.length);
					super.sendCommand(0x123, cfg);
				}
			}
			if((pendingChanges & 2) != 0) {
				super.sendCommand(0x122, new byte[] {(byte)(clockRate & 0xFF), (byte)((clockRate >> 8) & 0xFF), (byte)((clockRate >> 16) & 0xFF),
						(byte)((clockRate >> 24) & 0xFF), (byte)(clockDivisor & 0xFF), (byte)(mode & 0xFF)});
			}
			if((pendingChanges & 4) != 0) {
				super.sendCommand(0x124, new byte[] {(byte)(externalClock & 0xFF), (byte)((externalClock >> 8) & 0xFF),
						(byte)((externalClock >> 16) & 0xFF), (byte)((externalClock >> 24) & 0xFF)});
			}
			pendingChanges = 0;
		}
	}

	
}
