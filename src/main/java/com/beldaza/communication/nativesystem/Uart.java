package com.beldaza.communication.nativesystem;

import com.beldaza.communication.IUart;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Native OS based UART communication.
 *
 */
public class Uart implements IUart {

	/**
	 * The port is taken in the constructor, so every built instance already holds it and open()
	 * only sets a flag.
	 */
	private SerialPort port;
	
	private boolean opened = false;

	/**
	 * Open a native port with all default parameters.
	 *
	 * @param name name of the port
	 * @param timeout blocking timeout in ms.
	 */
	public Uart( String name, int timeout ) throws IOException{
		try {
			// Obtain a CommPortIdentifier object for the port you want to open.
			CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier( name );

			// Get the port's ownership
			CommPort openPort = portId.open( this.getClass().getName(), timeout );
			if ( openPort instanceof SerialPort ) {
				this.port = (SerialPort)openPort;
			}
			else {
				// A port that exists but is not serial is released and reported the same way as a
				// missing one.
				openPort.close();
				throw new NoSuchPortException();
			}
		}
		catch(PortInUseException exception ) {
			throw new IOException( "The port requested is currently in use" );
		}
		catch(NoSuchPortException exception ) {
			throw new IOException( "The requested Port does not exist" );
		}
	}

	public Uart( String name ) throws IOException{
		// Waits up to 5000 ms for port ownership.
		this( name, 5000 );
	}
	
	public void setRTS(boolean enable){
		this.port.setRTS(enable);
	}
	
	public void setDTR(boolean enable){
		this.port.setDTR(enable);
	}

	public boolean open() throws IOException {
		opened = true;
		return opened;
	}

	/**
	 * This releases the port taken in the constructor, and a later open() does not take it again.
	 */
	public void close() {
		opened = false;
		this.port.close();
	}

	public boolean isOpen() {
		return opened;
	}

	/**
	 * Set serial port parameters (throw exception on error)
	 *
	 * @param baudRate serial baud rate
	 * @param dataBits serial data bits
	 * @param stopBits serial stop bits
	 * @param parity serial parity
	 */
	public void setParameters( int baudRate, int dataBits, int stopBits, int parity ) throws IOException{
		try {
			this.port.setSerialPortParams(baudRate, dataBits, stopBits, parity );
		}
		catch (UnsupportedCommOperationException exception) {
			throw new IOException( exception.getMessage() );
		}
	}

	public OutputStream getOutputStream() throws IOException {
		return this.port.getOutputStream();
	}

	public InputStream getInputStream() throws IOException {
		return this.port.getInputStream();
	}

	/**
	 * List available serial communication ports
	 *
	 * @return String array of port names
	 */
	@SuppressWarnings({ "rawtypes" })
	public static String[] list() {
		Vector<String> list = new Vector<String>();
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		while ( portList.hasMoreElements() ) {
			CommPortIdentifier portIdentifier = (CommPortIdentifier)portList.nextElement();
			// Only serial ports are listed. The result is an empty array when none are found.
			if ( portIdentifier.getPortType() == CommPortIdentifier.PORT_SERIAL ) {
				list.add(portIdentifier.getName());
			}
		}
		String[] res = new String[list.size()];
		list.toArray(res);
		return res;
	}
}
