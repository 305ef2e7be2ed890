/*
 * Stand-in for the Garmin Connect IQ mobile SDK (1.x), which cannot be had here. The app calls it
 * under obfuscated names; each file says which SDK type it stands for. Only the members the app
 * calls, written from those calls. A watch is paired only through a_2's watch side (the device's `watch`).
 *
 * a_2 stands for ConnectIQ: a(h) = getInstance(IQConnectType), a(Context, boolean, e) =
 * initialize, b() = shutdown, c() = getConnectedDevices, d() = getKnownDevices,
 * a(IQDevice, i, IQApp, g) = registerForEvents, a(IQDevice, IQApp, Object) = sendMessage.
 * The watch side (not SDK members): connectWatch(device) brings a paired watch into reach, received(device)
 * is what its watch app got. Each message travels encoded as the SDK encodes it for the watch (com.garmin.serial,
 * the Connect IQ message format) and the watch side decodes it.
 */
package com.garmin.android.connectiq;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garmin.serial.ListValue;
import com.garmin.serial.MapValue;
import com.garmin.serial.Serializer;
import com.garmin.serial.Value;

import java.io.UnsupportedEncodingException;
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
    private final Map<Long, List<byte[]>> delivered = new HashMap<Long, List<byte[]>>();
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
                byte[] encoded;
                try {
                    encoded = Serializer.encode(message);
                } catch (UnsupportedEncodingException e) {
                    return j.FAILURE_UNKNOWN;
                }
                synchronized (delivered) {
                    if (!delivered.containsKey(device.a())) {
                        delivered.put(device.a(), new ArrayList<byte[]>());
                    }
                    delivered.get(device.a()).add(encoded);
                }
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

    /** The watch side: the messages the watch app on this device received, decoded, in the order they came. */
    public List<Object> received(IQDevice device) {
        List<byte[]> messages;
        synchronized (delivered) {
            messages = delivered.containsKey(device.a()) ? new ArrayList<byte[]>(delivered.get(device.a()))
                    : new ArrayList<byte[]>();
        }
        List<Object> decoded = new ArrayList<Object>();
        for (byte[] message : messages) {
            try {
                for (Value<?> value : Serializer.decode(message)) {
                    decoded.add(plain(value));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return decoded;
    }

    private static Object plain(Value<?> value) {
        if (value instanceof ListValue) {
            List<Object> list = new ArrayList<Object>();
            for (Value<?> item : ((ListValue) value).getItems()) {
                list.add(plain(item));
            }
            return list;
        }
        if (value instanceof MapValue) {
            Map<Object, Object> map = new HashMap<Object, Object>();
            for (Map.Entry<Value<?>, Value<?>> entry : ((MapValue) value).getMap().entrySet()) {
                map.put(plain(entry.getKey()), plain(entry.getValue()));
            }
            return map;
        }
        return value.getValue();
    }
}
