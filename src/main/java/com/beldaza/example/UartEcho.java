/*
 * Opens the serial port named by the first argument at 9600 baud, 8 data bits, 1 stop bit and
 * parity 0, writes the second argument, then polls for as many bytes back as were written and
 * prints them.
 */
package com.beldaza.example;

import com.beldaza.communication.nativesystem.Uart;
import com.beldaza.tools.CommandLineParser;

import java.io.InputStream;

/**
 * Example: writes a text to a serial port and prints what comes back.
 * Usage: UartEcho PORT TEXT
 */
public class UartEcho {

    public static void main(String[] args) throws Exception {
        CommandLineParser parser = new CommandLineParser(args);
        if (parser.getArgumentCount() < 2) {
            System.err.println("Usage: UartEcho PORT TEXT");
            System.exit(2);
        }
        byte[] text = parser.getArgument(1).getBytes();
        Uart uart = new Uart(parser.getArgument(0));
        uart.open();
        uart.setParameters(9600, 8, 1, 0);
        uart.getOutputStream().write(text);
        InputStream in = uart.getInputStream();
        byte[] answer = new byte[text.length];
        int got = 0;
        // At most 100 rounds with 20 ms sleeps when nothing waits bound the wait; a short answer
        // is printed as far as it got.
        for (int i = 0; i < 100 && got < answer.length; i++) {
            if (in.available() > 0) {
                got += in.read(answer, got, answer.length - got);
            } else {
                Thread.sleep(20);
            }
        }
        System.out.println(new String(answer, 0, got));
        uart.close();
    }
}
