/*
 * Stand-in for the Garmin Connect IQ mobile SDK (1.x), which cannot be had here. The app calls it
 * under obfuscated names; each file says which SDK type it stands for. Only the members the app
 * calls, written from those calls. A watch is paired only through a_2's watch side (the device's `watch`).
 *
 * IQDevice: a watch known to the SDK; a() = getDeviceIdentifier().
 */
package com.garmin.android.connectiq;

public class IQDevice {
    private final long deviceIdentifier;
    private final String friendlyName;
    r status;

    public IQDevice(long deviceIdentifier, String friendlyName) {
        this.deviceIdentifier = deviceIdentifier;
        this.friendlyName = friendlyName;
        this.status = r.NOT_CONNECTED;
    }

    /** getDeviceIdentifier() */
    public long a() {
        return deviceIdentifier;
    }

    @Override
    public String toString() {
        return friendlyName + " (" + deviceIdentifier + ")";
    }
}
