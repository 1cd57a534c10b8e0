/*
 * Checks and switches the USB host feature by reading or writing a permissions XML file under
 * /system/etc/permissions. Writes that need root go through CommandRoot. enable copies a temp file
 * into place, and disable deletes that file only after an id check confirms root. Every
 * IOException is swallowed and reported as false. The remaining methods wrap UsbManager so callers
 * can check or request access to a single attached device.
 */
package com.beldaza.tools.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class USBOTGSystem {
	
	private final static String USB_HOST_XML = "android.hardware.usb.host.xml";
	private final static String PERMISSIONS_DIR = "/system/etc/permissions/";
	
	public static boolean isEnabled() {
		// True when any line of the file contains the feature name, and false when the file is
		// missing or cannot be read.
		return hasFeature(PERMISSIONS_DIR + USB_HOST_XML, "android.hardware.usb.host");
	}
	
	public static boolean enable() {
		boolean result = false;
		
		final String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<permissions><feature name=\"android.hardware.usb.host\"/>\n"
				+ "</permissions>\n";
		
		try {
			// Write the feature file to a temp file, then copy it into /system as root. The shell
			// exits with the copy's status, which is non-zero when root or the copy is refused.
			File permissionFile = File.createTempFile("permissions_", ".xml");
			DataOutputStream writer = new DataOutputStream(new FileOutputStream(permissionFile));
			writer.writeBytes(content);
			writer.close();
			
			CommandRoot cm = new CommandRoot();
			cm.execute("mount -o rw,remount /system");
			cm.execute("cat " + permissionFile.getAbsolutePath() + " > " + PERMISSIONS_DIR + USB_HOST_XML);
			// The exit status of su is that of its last command, the copy. The -1 that exit
			// returns on failure also yields false.
			result = (cm.exit() == 0);
			
			permissionFile.delete();
		} catch (IOException e) {}
		
		return result;
	}
	public static boolean disable() {
		boolean result = false;
		
		try {
			CommandRoot cm = new CommandRoot();
			// A true result only means the id check saw uid 0, because neither the remount nor the
			// rm prints a status that is read here.
			if (cm.isRoot()) {
				cm.execute("mount -o rw,remount /system");
				cm.execute("rm -f " + PERMISSIONS_DIR + USB_HOST_XML);
				result = true;
			}
			// Runs whether or not root was confirmed, so the su process is ended in both cases.
			cm.exit();
		} catch (IOException e) {}
		
		return result;
	}
	
	//Connection Step
	public static boolean isDeviceAllowed(final UsbDevice usbDevice, final Context context) {
		if (usbDevice != null && context != null) {
			UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			// Only checks for existing access and never prompts the user. requestPermission does
			// the prompting.
			return usbManager.hasPermission(usbDevice);
		}
		return false;
	}
	
	public static void requestPermission(final UsbDevice usbDevice, final Context context) {
		if (usbDevice != null && context != null) {
			// The device name becomes the broadcast action, so the outcome of the request only
			// reaches a receiver that is registered for this exact action.
			String intentFilter = usbDevice.getDeviceName();
			
			UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(intentFilter), 0);
			
			usbManager.requestPermission(usbDevice, mPermissionIntent);
		}
	}
	
	//Utilities
	private static boolean hasFeature(final String fileName, final String feature) {
		boolean res = false;
		
		try {
			FileReader reader = new FileReader(fileName);
			BufferedReader in = new BufferedReader(reader);
			
			String line = null;
			// This is a plain substring test on each line with no XML parsing, and it stops at the
			// first line that matches.
			while ((line = in.readLine()) != null) {
				if (line.contains(feature)) {
					res = true;
					break;
				}
			}
			
			in.close();
			reader.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		
		return res;
	}

}
