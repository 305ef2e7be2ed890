/*
 * Wear OS side of the tracking callbacks. Recorder and guidance state is written into the DataMaps
 * of two WearDataRequest channels, "/track_recording" and "/route_guidance", and then sent;
 * messages from the watch become service commands or interval changes. start must run first,
 * because it creates the data client, the channel map and the Handler that every other method
 * uses. Urgent guidance updates are sent at once, while others are throttled per channel by
 * handleUpdate2, which either sends or posts an IntervalUpdateTask tagged with the channel path. A
 * STOPPED state calls deleteData instead of sending.
 */
package de.mirorix.guidance;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;

import com.drasator.common.ResultCallback;
import com.app.wear.WearDataClient;
import com.app.wear.WearDataRequest;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.framework.PlaybackState;
import de.mirorix.routeguidance.RouteGuidanceService;
import de.mirorix.routeguidance.RouteGuidanceTracker;
import de.mirorix.routeguidance.RouteStatistics;
import de.mirorix.routeguidance.SummaryMode;
import de.mirorix.tracking.RecordingState;
import de.mirorix.tracking.TrackRecorder;
import de.mirorix.tracking.TrackRecorderService;
import de.mirorix.util.Distance;
import de.mirorix.util.DebugLog;
import de.mirorix.util.DistanceFormatter;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class WearableDataSync extends TrackingCallbacks implements MessageApi.MessageListener {
    private Handler handler;
    private Context context;

    /**
     * Channels keyed by data path, package-visible so IntervalUpdateTask can look them up; null
     * until start runs.
     */
    Map<String, UpdateChannel> channels;

    /**
     * Sends whatever the channel's DataMap holds and stamps the wall-clock time that handleUpdate2
     * measures intervals against.
     */
    void sendUpdate(UpdateChannel channel) {
        channel.getChannel().send();
        channel.setLastSentMillis(System.currentTimeMillis());
    }

    /**
     * First cancels any task pending for this path, using the path as the Handler token. It then
     * sends now if the interval has passed, or posts one task for the remaining time, so rapid
     * calls collapse into at most one pending send carrying the newest map contents. Example: with
     * interval 20000 and the last send 12000 ms ago, a task is posted to fire 8000 ms later.
     */
    private void handleUpdate2(String path) {
        handler.removeCallbacksAndMessages(path);
        UpdateChannel channel = channels.get(path);
        if(channel != null) {
            long timePassed = System.currentTimeMillis() - channel.getLastSentMillis();

            DebugLog.error(getClass(), "handleUpdate() for " + path + ": " + channel
                .getIntervalMillis() + "," + timePassed);

            Runnable updateTask = new IntervalUpdateTask(this, path);
            if(timePassed >= channel.getIntervalMillis()) {
                updateTask.run();
            } else {
                long timeToSchedule = channel.getIntervalMillis() - timePassed;
                // The delay comes from wall-clock times, but it is scheduled against
                // SystemClock.uptimeMillis, the clock that postAtTime expects.
                handler.postAtTime(updateTask, path, timeToSchedule + SystemClock.uptimeMillis());
            }
        }
    }

    private WearDataClient dataClient;


    @Override
    public void stop(Context context) {
        dataClient.removeMessageListener(this);
        dataClient.disconnect();
        this.context = null;
        for (String key : channels.keySet()) {
            handler.removeCallbacksAndMessages(key);
        }
    }

    @Override
    public void start(Context context, ResultCallback<Boolean> readyCallback) {
        this.context = context;
        dataClient = new WearDataClient(context);
        dataClient.addMessageListener(this);
        dataClient.connect(readyCallback);
        // Channels and Handler are created after connect is called. new Handler() binds to the
        // calling thread's Looper, so start must run on a thread that has one.
        channels = new HashMap<>();
        channels.put("/route_guidance", new UpdateChannel(this, new WearDataRequest(dataClient,
            "/route_guidance")));
        channels.put("/track_recording", new UpdateChannel(this, new WearDataRequest(dataClient,
            "/track_recording")));

        handler = new Handler();
    }

    @Override
    public void onTrackUpdate(TrackRecorder trackRecorder, boolean force) {
        UpdateChannel recorderChannel = channels.get("/track_recording");

        if(recorderChannel != null) {
            WearDataRequest request = recorderChannel.getChannel();
            // A stopped recorder calls deleteData instead of filling and sending the map.
            if (trackRecorder.getState() == RecordingState.STOPPED) {
                request.deleteData();
            } else {
                DataMap dataMap = request.getDataMap();

                dataMap.putString("status", trackRecorder.getState().name());
                dataMap.putInt("recording_time", trackRecorder.getElapsedSeconds());
                dataMap.putString("length", DistanceFormatter.toDistance(trackRecorder.getDistance
                    ()).getFormatted());

                Location location = trackRecorder.getCurrentLocation();
                // Altitude is added only when the fix has one, rounded to whole meters; for
                // example, 312.6 becomes "313 m".
                if (location != null && location.hasAltitude()) {
                    dataMap.putString("altitude", Long.toString(Math.round(location
                        .getAltitude())).concat(" m"));
                }

                if (force) {
                    sendUpdate(recorderChannel);
                } else {
                    // get time in millis
                    long recTimeMillis = trackRecorder.getElapsedSeconds() * 1000;
                    DebugLog.error(getClass(), "Interval: " + recorderChannel.getIntervalMillis() +
                        ", recTimeMillis: " + recTimeMillis);
                    // Unforced updates go out when elapsed time is an exact multiple of the
                    // interval. Example: with interval 20000, 40 s gives 40000 % 20000 == 0 and is
                    // sent, while 41 s is not. An interval of 1500 only matches at multiples of
                    // 3000.
                    if (recTimeMillis == 0 || recTimeMillis % recorderChannel.getIntervalMillis() == 0) {
                        sendUpdate(recorderChannel);
                    }
                }
            }
        }
    }

    @Override
    public void onGuidanceUpdate(RecordingState state, RouteGuidanceTracker guidanceTracker,
                                 RouteStatistics stats, boolean notifyUser, boolean permissionToVibrate) {

        UpdateChannel guidanceChannel = channels.get("/route_guidance");

        if(guidanceChannel != null) {
            WearDataRequest request = guidanceChannel.getChannel();
            if (state == RecordingState.STOPPED) {
                // The pending interval task is cancelled first so it cannot fire and send the
                // guidance channel later.
                handler.removeCallbacksAndMessages("/route_guidance");

                request.deleteData();
            } else {
                DataMap dataMap = request.getDataMap();

                dataMap.putString("status", state.name());
                // notify_user is true only when this update may vibrate and wear vibration is
                // enabled in the route guidance preferences.
                dataMap.putBoolean("notify_user", permissionToVibrate && Services.getRouteGuidancePreferences().isVibrationWearEnabled());
                dataMap.putString("next_crossing", guidanceTracker.isOffRoute() ? "warning" :
                    guidanceTracker.getCurrentState().name());
                Distance nextSegmentDistance = guidanceTracker.getNextSegmentDistance();
                // Within 5 m of the next crossing, the distance text is replaced by the
                // R.string.Jetzt string.
                dataMap.putString("distance_to_next_crossing", nextSegmentDistance.getMeters() <= 5 ? context
                    .getString(R.string.Jetzt) : nextSegmentDistance.getFormatted());
                dataMap.putString("remaining_distance", DistanceFormatter.toDistance(guidanceTracker
                    .getRemainingDistance()).getFormatted());
                dataMap.putString("remaining_time", stats.formatTime(SummaryMode.REMAINING));

                // Updates that notify, may vibrate, or come near a turn bypass the interval and
                // are sent at once. An interval task already pending is not cancelled here and
                // still fires.
                if (notifyUser || permissionToVibrate || guidanceTracker.isNearTurn()) {
                    sendUpdate(guidanceChannel);
                    DebugLog.error(getClass(), "handleUpdate() UPDATED (crossing-based) " + "/route_guidance");

                } else {
                    //handle updates based on intervals
                    handleUpdate2("/route_guidance");
                }
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Paths must match exactly and unknown paths are ignored; the stop, pause and resume
        // requests rely on the context stored by start.
        switch (messageEvent.getPath()) {
            case "guidance_stop_request":
                startService(context, PlaybackState.STOP, RouteGuidanceService.class);
                break;
            case "track_recorder_stop_request":
                startService(context, PlaybackState.STOP, TrackRecorderService.class);
                break;
            case "track_recorder_pause_request":
                startService(context, PlaybackState.PAUSE, TrackRecorderService.class);
                break;
            case "track_recorder_resume_request":
                startService(context, PlaybackState.PLAY, TrackRecorderService.class);
                break;
            // The payload is an 8-byte big-endian interval in ms, then a 4-byte length, then that
            // many bytes naming a channel path, decoded with the platform charset. Payloads under
            // 12 bytes, a non-positive interval, or a length that is negative or longer than the
            // remaining bytes are ignored. Example: interval 10000, length 15, then
            // "/route_guidance" sets that channel's interval to 10000.
            case "update_interval_request": {
                byte[] data = messageEvent.getData();
                if (data == null || data.length < (Long.SIZE + Integer.SIZE) / Byte.SIZE) {
                    break;
                }
                ByteBuffer messageContent = ByteBuffer.wrap(data);
                long interval = messageContent.getLong();
                int typeLength = messageContent.getInt();
                if (interval > 0 && typeLength >= 0 && typeLength <= messageContent.remaining()) {
                    byte[] messageType = new byte[typeLength];
                    messageContent.get(messageType);
                    String type = new String(messageType);
                    UpdateChannel channel = channels.get(type);
                    if(channel != null) {
                        channel.setIntervalMillis(interval);
                    }
                }
            }
            break;
        }
    }
}
