/*
 * Stand-in for the Garmin Connect IQ mobile SDK (1.x), which cannot be had here. The app calls it
 * under obfuscated names; each file says which SDK type it stands for. Only the members the app
 * calls, written from those calls. A watch is paired only through a_2's watch side (the device's `watch`).
 *
 * i stands for ConnectIQ.IQDeviceEventListener: a(device, status) = onDeviceStatusChanged.
 */
package com.garmin.android.connectiq;

public interface i {
    void a(IQDevice device, r status);
}
