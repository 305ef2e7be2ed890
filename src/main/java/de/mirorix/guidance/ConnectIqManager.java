/*
 * Bridges the app to Connect IQ watch apps. connect starts the SDK and reports readiness through a
 * one-shot callback. After that, connectedDevices is seeded by the ready callback and kept current
 * by the device status callback. Incoming string messages are fanned out to
 * WearableMessageListeners, and outgoing strings go to every tracked device, either through
 * sendMessage (which runs sendToDevices on AsyncRunner) or through sendToDevices directly.
 * sdkReady and connectedDevices are shared by the SDK callbacks and the send path; b() clears
 * both, and the init-failure callback calls it first.
 */
package de.mirorix.guidance;

import android.content.Context;

import com.drasator.common.AsyncRunner;
import com.drasator.common.ResultCallback;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.j;
import com.garmin.android.connectiq.r;

import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConnectIqManager implements com.garmin.android.connectiq.e, com.garmin.android
    .connectiq.g, com.garmin.android.connectiq.i {
    /**
     * Returns null unless the text contains "oaMessageType=>"; otherwise it splits on '#' into
     * key=>value pieces. Pieces without "=>" are skipped, only the first two parts of a piece
     * count, and a repeated key keeps its last value. Because String.split drops trailing empty
     * parts, "a=>" yields one part and is skipped too. Example:
     * "oaMessageType=>trackRecorder#state=>paused#x" gives {oaMessageType=trackRecorder,
     * state=paused}.
     */
    public static Map<String, String> parseMessage(String message) {
        if (message == null || !message.contains("oaMessageType=>")) {
            return null;
        }

        Map<String, String> map = new HashMap<>();
        String[] splits = message.split("#");
        for (String pair : splits) {
            String[] split = pair.split("=>");
            if (split.length > 1) {
                map.put(split[0], split[1]);
            }
        }
        return map;
    }

    /**
     * Pending connect callback; it is set only while the SDK is not ready and is cleared once the
     * ready or failure callback has reported to it.
     */
    private ResultCallback<Boolean> readyCallback;
    private com.garmin.android.connectiq.a_2 connectIq = com.garmin.android.connectiq.a_2.a
        (com.garmin.android.connectiq.h.WIRELESS);
    private IQApp iqApp = new IQApp("", "Sample App", 1);
    /**
     * Set by the ready callback and cleared by b(); connect, sendToDevices and disconnect all
     * branch on it.
     */
    private boolean sdkReady = false;

    /**
     * Targets of sendToDevices. The status callback avoids duplicates by comparing a() values
     * rather than relying on HashSet equality.
     */
    private Set<IQDevice> connectedDevices = new HashSet<>();

    // SDK is ready
    @Override
    public void a() {
        DebugLog.error(getClass(), "onSDKReady() connected wearables " + connectIq.c().size() + ", paired wearables " + connectIq
            .d().size());
        // sdkReady is set before the callback fires, so a send started from readyCallback passes
        // the sdkReady check.
        sdkReady = true;
        connectedDevices.addAll(connectIq.c());


        for (IQDevice iqDevice : connectIq.d()) {
            connectIq.a(iqDevice, this, iqApp, this);
        }
        // Cleared after use so a later ready event does not report to the same caller twice.
        if (readyCallback != null) {
            readyCallback.onResult(true);
            readyCallback = null;
        }
    }

    /**
     * When not ready, the callback is stored (replacing one still pending) and answered later by
     * the ready or failure callback. When already ready, it gets true at once. A null callback is
     * tolerated in both branches.
     */
    public void connect(Context context, ResultCallback<Boolean> callback) {
        if (!sdkReady) {
            readyCallback = callback;
            connectIq.a(context, true, this);
        } else if (callback != null) {
            callback.onResult(true);
        }
    }

    // message received from a device app
    @Override
    public void a(IQDevice remoteDevice, IQApp remoteDeviceApp, List<Object>
        messageData, j status) {
        DebugLog.debug(getClass(),"message received: " + status.name() + ", contentSize: " + messageData.size());
        // Only SUCCESS deliveries are handled; each String element is dispatched on its own, and
        // other element types are logged and dropped.
        if (status == j.SUCCESS) {
            for (Object data : messageData) {
                if (data instanceof String) {
                    DebugLog.debug(getClass(),"notifying listeners: ");
                    dispatchMessage(remoteDevice, (String) data);
                } else {
                    DebugLog.error(getClass(), "non string message received");
                }
            }
        }
    }

    // device status changed
    @Override
    public void a(IQDevice remoteDevice, r status) {

        // Devices are matched by the value of a(), not object equality. CONNECTED adds the device
        // only if no entry with the same a() exists; any other status removes the first match, if
        // there is one.
        Iterator<IQDevice> it = connectedDevices.iterator();
        boolean isConnected = false;
        if (status == r.CONNECTED) {
            while (it.hasNext()) {
                if (it.next().a() == remoteDevice.a()) {
                    isConnected = true;
                    break;
                }
            }
            if(!isConnected) connectedDevices.add(remoteDevice);
        } else {
            while (it.hasNext()) {
                if (it.next().a() == remoteDevice.a()) {
                    it.remove();
                    break;
                }
            }
        }
    }



    protected List<WearableMessageListener> listeners = new ArrayList<>();

    /**
     * Listeners run on the thread that delivered the message, in registration order; null entries
     * are skipped.
     */
    protected void dispatchMessage(IQDevice remote, String m) {
        for (WearableMessageListener listener : listeners) {
            if (listener != null) {
                listener.onMessage(remote, m);
            }
        }
    }

    // SDK initialization failed
    @Override
    public void a(com.garmin.android.connectiq.k error) {
        // b() runs first, so sdkReady is false and the set is empty before false is reported; a
        // later connect therefore tries to initialize again.
        b();
        DebugLog.error(getClass(), "ConnectIQ InitializeError: " + error.name());
        if (readyCallback != null) {
            readyCallback.onResult(false);
            readyCallback = null;
        }
    }

    /**
     * contains uses equals, so adding the same listener twice keeps a single entry.
     */
    public void addListener(WearableMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * A null message is only logged and the callback is never called. Otherwise the result of
     * sendToDevices reaches the callback through AsyncRunner.
     */
    public void sendMessage(String message, ResultCallback<Integer> callback) {
        if (message != null) {
            AsyncRunner.executeWithResult(new MessageSendJob(this, message), callback);
        } else {
            DebugLog.error(getClass(), "message was null");
        }
    }

    protected ConnectIqManager() {
    }

    // SDK shut down: forget state and devices
    @Override
    public void b() {
        this.sdkReady = false;
        this.connectedDevices.clear();
    }

    public void removeListener(WearableMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(String message) {
        sendMessage(message, null);
    }

    public int sendToDevices(String message) {
        DebugLog.error(getClass(), "sending message: " + message);
        // Returns -1 when the SDK is not ready or any single send fails; otherwise it returns the
        // number of devices sent to, which is 0 when none are tracked. Example: 3 devices with 2
        // successes gives -1, and 3 successes gives 3.
        int numConnectedDevices = -1;
        if (sdkReady) {
            DebugLog.error(getClass(), "network is available: " + connectedDevices.size());
            // Sends iterate a snapshot, since the status callback may change connectedDevices
            // during the loop.
            List<IQDevice> copy = new ArrayList<>(connectedDevices);

            int messagesSent = 0;
            for (IQDevice device : copy) {
                j result = connectIq.a(device, iqApp, message);
                if (result != j.SUCCESS) {
                    DebugLog.error(getClass(), "ConnectIQ Error (" + result.name() + ") sending message: " +
                        message);
                } else {
                    messagesSent++;
                }
            }
            DebugLog.error(getClass(), "message sent to " + messagesSent + " devices");
            numConnectedDevices = messagesSent == copy.size() ? messagesSent : -1;
        }
        return numConnectedDevices;
    }

    /**
     * Leaves sdkReady and connectedDevices untouched; those are reset only in b().
     */
    public void disconnect() {
        if (sdkReady) {
            connectIq.b();
        }
    }
}
