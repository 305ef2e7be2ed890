package de.mirorix.guidance;

import com.garmin.android.connectiq.IQDevice;

/**
 * Receives each string that ConnectIqManager got from a watch app, together with the sending
 * device.
 */
public interface WearableMessageListener {
    public void onMessage(IQDevice device, String message);
}
