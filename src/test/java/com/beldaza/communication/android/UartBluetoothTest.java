/*
 * Runs the Bluetooth UART under Robolectric with a shadowed adapter: a bonded device is found by
 * name and opened, its socket's shadow streams check bytes in both directions, and a name with no
 * bonded device is refused at construction.
 */
package com.beldaza.communication.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class UartBluetoothTest {

    /**
     * The test asks for a socket on this record to reach the streams that open() used; the checks
     * below only hold if it is that same socket.
     */
    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Test
    public void pairedDeviceIsOpenedOverTheSerialPortProfile() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("board");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        assertArrayEquals(new String[] {"board"}, UartBluetooth.list());

        UartBluetooth uart = new UartBluetooth("board");
        assertTrue(uart.open());
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);

        uart.getOutputStream().write("ping".getBytes());
        byte[] sent = new byte[4];
        // The shadow's output sink holds what the UART wrote, so reading four bytes back shows the
        // write went out whole.
        assertEquals(4, shadowOf(socket).getOutputStreamSink().read(sent));
        assertArrayEquals("ping".getBytes(), sent);

        // Bytes fed into the shadow's input side are what the UART's input stream reads next.
        shadowOf(socket).getInputStreamFeeder().write("pong".getBytes());
        InputStream in = uart.getInputStream();
        byte[] received = new byte[4];
        assertEquals(4, in.read(received));
        assertArrayEquals("pong".getBytes(), received);

        uart.close();
        assertFalse(uart.isOpen());
        // After close, asking for a stream must fail with IOException rather than give a dead
        // stream.
        try {
            uart.getOutputStream();
            throw new AssertionError("a closed connection gave its stream");
        } catch (IOException expected) {
        }
    }

    @Test
    public void unknownDeviceIsRefused() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        try {
            new UartBluetooth("board");
            throw new AssertionError("an unpaired device was taken");
        } catch (IOException expected) {
            assertEquals("Device not found", expected.getMessage());
        }
    }
}
