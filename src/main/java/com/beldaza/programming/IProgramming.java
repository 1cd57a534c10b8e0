/*
 * Declares a programmer session: open and close the link, list memory names, then erase, read,
 * write or sector-write memory chosen by name and address.
 */
package com.beldaza.programming;

import java.io.IOException;

public interface IProgramming
{	
	boolean open() throws IOException;
	boolean isOpen();
	void close();
	String[] getMemories();
	boolean erase(String memoryType) throws IOException;
	byte[] read(String memoryType, int address, int size) throws IOException;
	boolean write(String memoryType, int address, byte[] datas) throws IOException;
	boolean writeSector(String memoryType, int address, byte[] datas) throws IOException;
}
