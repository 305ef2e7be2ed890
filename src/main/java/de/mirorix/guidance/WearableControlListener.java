/*
 * Connect IQ side of the tracking callbacks. Outgoing recorder and guidance state is encoded as
 * '#'-separated key=>value strings and sent through this object's own ConnectIqManager. Incoming
 * strings are decoded with parseMessage to start, pause or stop TrackRecorderService. start adds
 * this object as the bridge's listener before connecting, and stop removes it before
 * disconnecting, so messages after stop are not handed here.
 */
package de.mirorix.guidance;

import android.content.Context;

import com.drasator.common.ResultCallback;
import com.garmin.android.connectiq.IQDevice;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.PlaybackState;
import de.mirorix.routeguidance.RouteGuidanceTracker;
import de.mirorix.routeguidance.RouteStatistics;
import de.mirorix.tracking.RecordingState;
import de.mirorix.tracking.TrackRecorder;
import de.mirorix.tracking.TrackRecorderService;
import de.mirorix.util.TextHelper;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WearableControlListener extends TrackingCallbacks implements WearableMessageListener
    {

    /**
     * Each instance owns its own manager, created through the protected constructor that is
     * visible within this package.
     */
    private ConnectIqManager bridge = new ConnectIqManager();
    /**
     * Wall-clock time of the last track message; reset to 0 by start and stop so the next track
     * update goes out at once.
     */
    private long lastSentMillis;
    /**
     * Whether the last guidance update that passed the skip check was off route.
     */
    private boolean lastOffRoute;


    @Override
    public void stop(Context context) {
        bridge.removeListener(this);
        bridge.disconnect();
        lastSentMillis = 0;
    }

    @Override
    public void start(Context context, ResultCallback<Boolean> callback) {
        bridge.addListener(this);
        bridge.connect(context, callback);
        lastSentMillis = 0;
    }

    @Override
    public void onMessage(IQDevice remote, String message) {
        // parseMessage returns null for text without "oaMessageType=>". Only trackRecorder
        // messages whose state is started, paused or stopped map to PLAY, PAUSE or STOP; any other
        // state does nothing.
        Map<String, String> content = ConnectIqManager.parseMessage(message);
        if (content != null && TextHelper.sameText(content.get("oaMessageType"), "trackRecorder")) {
            String state = content.get("state");
            if (TextHelper.sameText(state, "started")) {
                startService(MyApplication.getAppContext(), PlaybackState.PLAY, TrackRecorderService
                    .class);
            } else if (TextHelper.sameText(state, "paused")) {
                startService(MyApplication.getAppContext(), PlaybackState.PAUSE, TrackRecorderService
                    .class);
            } else if (TextHelper.sameText(state, "stopped")) {
                startService(MyApplication.getAppContext(), PlaybackState.STOP, TrackRecorderService
                    .class);
            }
        }
    }

    @Override
    public void onTrackUpdate(TrackRecorder recorder, boolean force) {
        // Sends when forced or when at least 5000 ms have passed since the last send. Example:
        // with the last send at t=10000, an unforced update at t=13000 is skipped, while one at
        // t=15000 is sent.
        if (!(!force && System.currentTimeMillis() - lastSentMillis < TimeUnit.SECONDS.toMillis(5))) {
            lastSentMillis = System.currentTimeMillis();
            // Produces text such as
            // "oaMessageType=>trackRecorder#state=>stopped#recordingTime=>125"; Locale.ENGLISH
            // keeps the lowercase name and digits independent of the device locale.
            String format = String.format(Locale.ENGLISH, "oaMessageType=>trackRecorder#state=>%s#recordingTime=>%d",
                recorder.getState().name().toLowerCase(Locale.ENGLISH), recorder.getElapsedSeconds());

            bridge.sendMessage(format);
        }
    }

    @Override
    public void onGuidanceUpdate(RecordingState state, RouteGuidanceTracker guidanceTracker,
                                 RouteStatistics stats, boolean notifyUser, boolean permissionToVibrate) {
        // skip while the previous and the current state are both off route; a stop always goes out
        // (it may come before any position, with no tracker)
        if (state != RecordingState.STOPPED && lastOffRoute && guidanceTracker.isOffRoute()) {
            return;
        }
        // Forced to false on a stop, so the first off-route update after a stop is sent; the &&
        // order leaves guidanceTracker unread when stopped.
        lastOffRoute = state != RecordingState.STOPPED && guidanceTracker.isOffRoute();

        String messageString = "oaMessageType=>routeGuidance#state=>";
        String format;
        if (state == RecordingState.STOPPED) {
            format = messageString.concat("stopped");
        } else {
            // When off route, the instruction is "warning" instead of the lowercased current-state
            // name.
            format = String.format(Locale.ENGLISH, messageString.concat("started#instruction=>%s#distanceString=>%s")
                , guidanceTracker.isOffRoute() ? "warning" : guidanceTracker.getCurrentState().name().toLowerCase(Locale
                    .ENGLISH), guidanceTracker.getNextSegmentDistance().getFormatted());
        }
        // Guidance messages have no time throttle; only repeated off-route updates are skipped.
        // A stop is sent at once: the service disconnects the bridge right after it, and a send
        // still waiting in the background would then be dropped.
        if (state == RecordingState.STOPPED) {
            bridge.sendToDevices(format);
        } else {
            bridge.sendMessage(format);
        }


    }
}
