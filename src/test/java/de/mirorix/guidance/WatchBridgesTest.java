package de.mirorix.guidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.google.android.gms.wearable.MessageEvent;

import de.mirorix.framework.PlaybackState;
import de.mirorix.tracking.TrackRecorderService;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** J37: the recorder starts both watch bridges; the watches' stop, pause and resume requests reach the recorder. */
@RunWith(RobolectricTestRunner.class)
public class WatchBridgesTest {

    @Test
    public void recorderStartsTheBridgesAndTheWatchesControlIt() {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh start of the app and the watch SDKs
        ReflectionHelpers.setStaticField(GuidanceDispatcher.class, "instance", null);
        ReflectionHelpers.setStaticField(com.garmin.android.connectiq.a_2.class, "instance", null);
        Robolectric.setupService(TrackRecorderService.class);
        GuidanceDispatcher dispatcher = GuidanceDispatcher.getInstance();
        for (int i = 0; i < 100 && !dispatcher.lastResult; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("both bridges ready", dispatcher.lastResult);

        Set<TrackingCallbacks> bridges = ReflectionHelpers.getField(dispatcher, "listeners");
        WearableDataSync wear = null;
        WearableControlListener garmin = null;
        for (TrackingCallbacks bridge : bridges) {
            if (bridge instanceof WearableDataSync) {
                wear = (WearableDataSync) bridge;
            } else if (bridge instanceof WearableControlListener) {
                garmin = (WearableControlListener) bridge;
            }
        }
        assertNotNull(wear);
        assertNotNull(garmin);

        // Android Wear: the watch asks to pause, then to resume the recording
        wear.onMessageReceived(message("track_recorder_pause_request"));
        assertEquals(PlaybackState.PAUSE, nextRecorderAction(app));
        wear.onMessageReceived(message("track_recorder_resume_request"));
        assertEquals(PlaybackState.PLAY, nextRecorderAction(app));

        // Connect IQ: the watch app reports its recorder stopped
        ConnectIqManager connectIq = ReflectionHelpers.getField(garmin, "bridge");
        connectIq.a(new IQDevice(7L, "Fenix"), new IQApp("", "Sample App", 1),
                Collections.<Object>singletonList("oaMessageType=>trackRecorder#state=>stopped#recordingTime=>61"),
                com.garmin.android.connectiq.j.SUCCESS);
        assertEquals(PlaybackState.STOP, nextRecorderAction(app));
    }

    static PlaybackState nextRecorderAction(Application app) {
        ShadowLooper.idleMainLooper();
        Intent started;
        while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (TrackRecorderService.class.getName().equals(started.getComponent().getClassName())) {
                return (PlaybackState) started.getSerializableExtra("intent_extra_notification_action");
            }
        }
        return null;
    }

    static MessageEvent message(final String path) {
        return new MessageEvent() {
            public String getPath() {
                return path;
            }

            public byte[] getData() {
                return new byte[0];
            }

            public String getSourceNodeId() {
                return "watch";
            }
        };
    }
}
