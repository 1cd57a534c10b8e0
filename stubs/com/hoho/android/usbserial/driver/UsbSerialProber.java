/*
 * Stand-in for the usb-serial-for-android library, which no registry here serves: only the members
 * this project calls. Every attached device is driven by the loopback driver. Not in the jar.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {

    /** The stand-in's table names no devices: whatever it is, every device gets the loopback driver */
    public UsbSerialProber(ProbeTable probeTable) {
    }

    public static ProbeTable getDefaultProbeTable() {
        return new ProbeTable();
    }

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber(getDefaultProbeTable());
    }

    public UsbSerialDriver probeDevice(UsbDevice device) {
        return device == null ? null : new LoopbackSerialDriver(device);
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialDriver driver = probeDevice(device);
            if (driver != null) {
                drivers.add(driver);
            }
        }
        return drivers;
    }
}
