/*
 * Stand-in for the usb-serial-for-android library, which no registry here serves: only the members
 * this project calls. Its one driver is a loopback plug (LoopbackSerialDriver). Not in the jar.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {

    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
