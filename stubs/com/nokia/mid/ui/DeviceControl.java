/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves. The vibrator
 * is a device, so these calls do nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
    }

    public static void stopVibra() {
    }
}
