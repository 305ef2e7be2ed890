/*
 * Stand-in for the Garmin Connect IQ mobile SDK (1.x), which cannot be had here. The app calls it
 * under obfuscated names; each file says which SDK type it stands for. Only the members the app
 * calls, written from those calls. A watch is paired only through a_2's watch side (the device's `watch`).
 *
 * IQApp: the watch app messages go to, named by its store id.
 */
package com.garmin.android.connectiq;

public class IQApp {
    private final String applicationId;
    private final String displayName;
    private final int version;

    public IQApp(String applicationId, String displayName, int version) {
        this.applicationId = applicationId;
        this.displayName = displayName;
        this.version = version;
    }

    @Override
    public String toString() {
        return displayName + " " + applicationId + " v" + version;
    }
}
