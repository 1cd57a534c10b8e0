/*
 * Tests the native Uart against a pseudo-terminal that socat links at a serial device path and
 * wires to cat, so each byte written comes back; it also checks listing and the error for a
 * missing port.
 */
package com.beldaza.communication.nativesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class UartTest {

    private static final String PORT = "/dev/ttyS77";

    @Test
    public void loopbackPortEchoesWhatIsWritten() throws Exception {
        // A pty that socat links as a serial device and that echoes back what it gets
        Process socat = new ProcessBuilder("socat", "PTY,link=" + PORT + ",raw,echo=0", "EXEC:cat").start();
        try {
            // socat makes the link on its own time, so wait up to 100 rounds of 50 ms for the path
            // before listing.
            for (int i = 0; i < 100 && !new File(PORT).exists(); i++) {
                Thread.sleep(50);
            }
            assertTrue(Arrays.asList(Uart.list()).contains(PORT));
            try {
                // The constructor itself checks that the port exists, so a missing path fails
                // before open.
                new Uart("/dev/ttyS79");
                throw new AssertionError("a missing port was opened");
            } catch (IOException expected) {
                assertEquals("The requested Port does not exist", expected.getMessage());
            }

            Uart uart = new Uart(PORT);
            assertTrue(uart.open());
            uart.setParameters(9600, 8, 1, 0);
            uart.setRTS(true);
            uart.setDTR(true);
            uart.getOutputStream().write("hello".getBytes());
            InputStream in = uart.getInputStream();
            byte[] echo = new byte[5];
            int got = 0;
            // Reads fill echo from offset got until five bytes arrive or 100 rounds pass, sleeping
            // only when nothing is available.
            for (int i = 0; i < 100 && got < echo.length; i++) {
                if (in.available() > 0) {
                    got += in.read(echo, got, echo.length - got);
                } else {
                    Thread.sleep(20);
                }
            }
            assertArrayEquals("hello".getBytes(), echo);
            uart.close();
            assertFalse(uart.isOpen());
        } finally {
            // waitFor after destroy makes sure the socat process has ended before the test
            // returns.
            socat.destroy();
            socat.waitFor();
        }
    }
}
