package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia phone API's DeviceControl, which no registry serves. The emulated phone
 * has no vibrator, so there is nothing to stop.
 */
public class DeviceControl {
    /**
     * Empty; on Nokia phones it stops the vibrator.
     */
    public static void stopVibra() {
    }
}
