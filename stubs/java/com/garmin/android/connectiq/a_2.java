/*
 * Stand-in for the Garmin Connect IQ mobile SDK (1.x), which cannot be had here. The app calls it
 * under obfuscated names; each file says which SDK type it stands for. Only the members the app
 * calls, written from those calls. No watch is paired with this device.
 *
 * a_2 stands for ConnectIQ: a(h) = getInstance(IQConnectType), a(Context, boolean, e) =
 * initialize, b() = shutdown, c() = getConnectedDevices, d() = getKnownDevices,
 * a(IQDevice, i, IQApp, g) = registerForEvents, a(IQDevice, IQApp, Object) = sendMessage.
 * The watch side (not SDK members): connectWatch(device) brings a paired watch into reach, received(device)
 * is what its watch app got.
 */
package com.garmin.android.connectiq;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    private static a_2 instance;

    private final h connectType;
    private e sdkListener;
    private boolean initialized;
    private final List<IQDevice> knownDevices = Collections.synchronizedList(new ArrayList<IQDevice>());
    private final Map<Long, List<Object>> delivered = Collections.synchronizedMap(new HashMap<Long, List<Object>>());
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
        for (IQDevice device : d()) {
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
        for (IQDevice known : d()) {
            if (known.a() == device.a()) {
                if (known.status != r.CONNECTED) {
                    return j.FAILURE_DEVICE_NOT_CONNECTED;
                }
                received(known).add(message);
                return j.SUCCESS;
            }
        }
        return j.FAILURE_INVALID_DEVICE;
    }

    /** The watch side: a paired watch comes into reach; the app registered for it hears so. */
    public void connectWatch(IQDevice device) {
        device.status = r.CONNECTED;
        if (!knownDevices.contains(device)) {
            knownDevices.add(device);
        }
        i listener = deviceListeners.get(device.a());
        if (listener != null) {
            listener.a(device, r.CONNECTED);
        }
    }

    /** The watch side: the messages the watch app on this device received, in the order they came. */
    public List<Object> received(IQDevice device) {
        synchronized (delivered) {
            List<Object> messages = delivered.get(device.a());
            if (messages == null) {
                messages = Collections.synchronizedList(new ArrayList<Object>());
                delivered.put(device.a(), messages);
            }
            return messages;
        }
    }
}
