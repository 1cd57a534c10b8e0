/*
 * Robolectric tests of USBOTGSystem. They enable and disable it, which fails until
 * /system/etc/permissions exists. They also check and request permission for devices registered
 * with the shadow UsbManager. attach builds a UsbDevice without a constructor, sets its name field
 * by reflection, and adds it to the shadow manager as allowed or refused.
 */
package com.beldaza.tools.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class USBOTGSystemTest {

    public static UsbDevice attach(String name, boolean allowed) {
        Context context = RuntimeEnvironment.getApplication();
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", name);
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, allowed);
        return device;
    }

    @Test
    public void usbHostFeatureIsSwitchedThroughTheRootShell() {
        File permissions = new File("/system/etc/permissions");
        // made records whether this test has to create the folder. Only then is enable first
        // expected to fail, and only then does the finally block remove the folder and its
        // parents.
        boolean made = !permissions.isDirectory();
        try {
            if (made) {
                assertFalse(USBOTGSystem.enable());
                assertTrue(permissions.mkdirs());
            }
            assertTrue(USBOTGSystem.enable());
            assertTrue(USBOTGSystem.isEnabled());
            assertTrue(USBOTGSystem.disable());
            assertFalse(USBOTGSystem.isEnabled());
        } finally {
            // File.delete removes only empty folders, so a parent that already held other files
            // stays.
            if (made) {
                permissions.delete();
                permissions.getParentFile().delete();
                permissions.getParentFile().getParentFile().delete();
            }
        }
    }

    @Test
    public void devicePermissionIsCheckedAndRequested() {
        Context context = RuntimeEnvironment.getApplication();
        UsbDevice allowed = attach("/dev/bus/usb/001/002", true);
        UsbDevice refused = attach("/dev/bus/usb/001/003", false);
        assertTrue(USBOTGSystem.isDeviceAllowed(allowed, context));
        assertFalse(USBOTGSystem.isDeviceAllowed(refused, context));
        assertFalse(USBOTGSystem.isDeviceAllowed(null, context));

        Intent request = new Intent(refused.getDeviceName());
        // FLAG_NO_CREATE gives null when no matching PendingIntent exists, so this check and the
        // next show that requestPermission created a broadcast whose action is the device name.
        assertNull(PendingIntent.getBroadcast(context, 0, request, PendingIntent.FLAG_NO_CREATE));
        USBOTGSystem.requestPermission(refused, context);
        assertNotNull(PendingIntent.getBroadcast(context, 0, request, PendingIntent.FLAG_NO_CREATE));
    }
}
