/*
 * Stand-in for the Garmin Connect IQ mobile SDK (1.x), which cannot be had here. The app calls it
 * under obfuscated names; each file says which SDK type it stands for. Only the members the app
 * calls, written from those calls. No watch is paired with this device.
 *
 * a_2 stands for ConnectIQ: a(h) = getInstance(IQConnectType), a(Context, boolean, e) =
 * initialize, b() = shutdown, c() = getConnectedDevices, d() = getKnownDevices,
 * a(IQDevice, i, IQApp, g) = registerForEvents, a(IQDevice, IQApp, Object) = sendMessage.
 */
package com.garmin.android.connectiq;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    private static a_2 instance;

    private final h connectType;
    private e sdkListener;
    private boolean initialized;
    private final List<IQDevice> knownDevices = new ArrayList<IQDevice>();
    private final Map<Long, i> deviceListeners = new HashMap<Long, i>();
    private final Map<Long, g> appListeners = new HashMap<Long, g>();

    private a_2(h connectType) {
        this.connectType = connectType;
    }

    /** getInstance(IQConnectType) */
    public static synchronized a_2 a(h connectType) {
        if (instance == null) {
            instance = new a_2(connectType);
        }
        return instance;
    }

    /** initialize(context, autoUI, listener): the SDK reports ready on the main thread. */
    public void a(Context context, boolean autoUI, final e listener) {
        sdkListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                listener.a();
            }
        });
    }

    /** shutdown() */
    public void b() {
        initialized = false;
        deviceListeners.clear();
        appListeners.clear();
        if (sdkListener != null) {
            sdkListener.b();
        }
    }

    /** getConnectedDevices() */
    public List<IQDevice> c() {
        List<IQDevice> connected = new ArrayList<IQDevice>();
        for (IQDevice device : knownDevices) {
            if (device.status == r.CONNECTED) {
                connected.add(device);
            }
        }
        return connected;
    }

    /** getKnownDevices() */
    public List<IQDevice> d() {
        return new ArrayList<IQDevice>(knownDevices);
    }

    /** registerForEvents(device, deviceListener, app, appListener) */
    public void a(IQDevice device, i deviceListener, IQApp app, g appListener) {
        deviceListeners.put(device.a(), deviceListener);
        appListeners.put(device.a(), appListener);
    }

    /** sendMessage(device, app, message), old synchronous form. */
    public j a(IQDevice device, IQApp app, Object message) {
        if (!initialized) {
            return j.FAILURE_UNKNOWN;
        }
        for (IQDevice known : knownDevices) {
            if (known.a() == device.a()) {
                return known.status == r.CONNECTED ? j.SUCCESS : j.FAILURE_DEVICE_NOT_CONNECTED;
            }
        }
        return j.FAILURE_INVALID_DEVICE;
    }
}
