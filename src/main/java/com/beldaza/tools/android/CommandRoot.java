/*
 * Runs shell commands through one long-lived "su" process, which the constructor starts. execute
 * writes a command line to the process's stdin, and getLineResult reads a line of its stdout.
 * isRoot builds on both to test for user id 0. exit ends the process, after which the instance
 * cannot be used again.
 */
package com.beldaza.tools.android;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandRoot {
	
	private final Process process;
	private final DataOutputStream outputStream;
	private final BufferedReader reader;
	
	
	public CommandRoot() throws IOException {
		Runtime runtime = Runtime.getRuntime();
		// If "su" cannot be started, the constructor throws IOException and no instance exists.
		process = runtime.exec("su");
		outputStream = new DataOutputStream(process.getOutputStream());
		reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	}
	
	
	public int exit() {
		int result = -1;
		
		try {
			// Sending "exit" lets the shell end by itself, so waitFor returns its status. If that
			// fails, -1 is returned, and destroy runs in every case.
			execute("exit");
			result = process.waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			process.destroy();
		}
		
		return result;
	}
	
	public void execute(final String command) throws IOException {
		outputStream.writeBytes(command + "\n");
		outputStream.flush();
	}
	
	public String getLineResult() throws IOException {
		// Blocks until the shell prints a line, and returns null once its output stream ends.
		return reader.readLine();
	}
	
	public boolean isRoot() {
		boolean result = false;
		
		try {
			execute("id");
			String line = getLineResult();
			
			if (line == null) {
				result = false;
			} else if (line.contains("uid=0")) {
				result = true;
			} else {
				result = false;
			}
		} catch (IOException e) {
			result = false;
		}
		
		return result;
	}

}
