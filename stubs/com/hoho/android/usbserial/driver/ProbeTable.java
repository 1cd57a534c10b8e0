/*
 * Stand-in for the usb-serial-for-android library, which no registry here serves: only the members
 * this project calls. Not in the jar.
 */
package com.hoho.android.usbserial.driver;

public class ProbeTable {
}
