/*
 * Drives the USB OTG UART under Robolectric with a device attached through USBOTGSystemTest: with
 * permission it lists, opens, echoes written bytes and reopens after close; without permission or
 * with an unknown path the constructor throws.
 */
package com.beldaza.communication.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.beldaza.tools.android.USBOTGSystemTest;

@RunWith(RobolectricTestRunner.class)
public class UartUsbOTGTest {

    private static final String DEVICE = "/dev/bus/usb/001/004";

    @Test
    public void bytesWrittenComeBackThroughTheReader() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The second argument grants access permission; the other test passes false to reach the
        // permission error.
        USBOTGSystemTest.attach(DEVICE, true);
        assertArrayEquals(new String[] {DEVICE}, UartUsbOTG.list(context));

        UartUsbOTG uart = new UartUsbOTG(DEVICE, context);
        assertTrue(uart.open());
        uart.setParameters(115200, 8, 1, 0);
        uart.getOutputStream().write("ping".getBytes());
        InputStream in = uart.getInputStream();
        // Polls up to 500 times at 10 ms, about five seconds, until all four echoed bytes are
        // waiting.
        for (int i = 0; i < 500 && in.available() < 4; i++) {
            Thread.sleep(10);
        }
        byte[] echo = new byte[4];
        assertEquals(4, in.read(echo, 0, 4));
        assertArrayEquals("ping".getBytes(), echo);
        // With the echo consumed, read gives -1.
        assertEquals(-1, in.read());

        uart.close();
        assertFalse(uart.isOpen());
        try {
            uart.getInputStream();
            throw new AssertionError("a closed port gave its stream");
        } catch (IOException expected) {
        }
        // A closed port can be opened again on the same object.
        assertTrue(uart.open());
        uart.close();
    }

    @Test
    public void unknownOrRefusedDevicesAreNotOpened() {
        Context context = RuntimeEnvironment.getApplication();
        USBOTGSystemTest.attach(DEVICE, false);
        try {
            new UartUsbOTG(DEVICE, context);
            throw new AssertionError("a device without permission was taken");
        } catch (IOException expected) {
            assertEquals("Device access permission denied", expected.getMessage());
        }
        try {
            new UartUsbOTG("/dev/bus/usb/009/009", context);
            throw new AssertionError("an unknown device was taken");
        } catch (IOException expected) {
            // A path that no attached device has is reported as not found.
            assertEquals("Device not found", expected.getMessage());
        }
    }
}
