/*
 * Common base for the two wearable bridges, WearableControlListener and WearableDataSync. start
 * and stop bracket a session, onTrackUpdate and onGuidanceUpdate push recorder and guidance state,
 * and startService lets subclasses turn a watch command into an Android service start.
 */
package de.mirorix.guidance;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.drasator.common.ResultCallback;

import de.mirorix.framework.PlaybackState;
import de.mirorix.routeguidance.RouteGuidanceTracker;
import de.mirorix.routeguidance.RouteStatistics;
import de.mirorix.tracking.RecordingState;
import de.mirorix.tracking.TrackRecorder;

public abstract class TrackingCallbacks {
    /**
     * Puts state into the "intent_extra_notification_action" extra and starts service class c with
     * it; a null state starts nothing.
     */
    protected static void startService(Context context, PlaybackState state, Class<? extends
        Service> c) {
        if (state != null) {
            Intent intent = new Intent(context, c);
            intent.putExtra("intent_extra_notification_action", state);
            context.startService(intent);
        }
    }

    public abstract void stop(Context context);

    public abstract void start(Context context, ResultCallback<Boolean> callback);

    public abstract void onTrackUpdate(TrackRecorder recorder, boolean force);

    public abstract void onGuidanceUpdate(RecordingState state, RouteGuidanceTracker guidanceTracker,
                                          RouteStatistics stats, boolean notifyUser, boolean permissionToVibrate);
}
