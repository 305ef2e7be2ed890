package de.mirorix.routeguidance;

import de.mirorix.tracking.TrackRecorder;
import de.mirorix.util.DebugLog;

/**
 * Asynchronous task which updates the position of the user along the route. On completion a {@link
 * PositionUpdateCallback} will be notified to securely interact with the GUI again.
 */
public class PositionUpdateTask extends com.drasator.common.AsyncJob<TrackRecorder, Void, RouteGuidanceTracker> {
    private RouteGuidanceTracker route;
    private PositionUpdateCallback callback;

    /**
     * Initializes a new instance of the {@link PositionUpdateTask} from the latest {@link
     * RouteGuidanceTracker}, which can track the location of the user along the given route and a
     * {@link PositionUpdateCallback} which should be notified after the position was updated.
     *
     * @param route    The latest {@link RouteGuidanceTracker}.
     * @param callback The callback to notify.
     */
    public PositionUpdateTask(RouteGuidanceTracker route,
            PositionUpdateCallback callback) {
        this.route = route;
        this.callback = callback;
    }

    /**
     * The method to update the position. If an update is successful the route, otherwise {@code
     * null} will be returned.
     *
     * @param params A {@link TrackRecorder} which tracks the users location.
     * @return The updated route if update was successful.
     */
    protected RouteGuidanceTracker matchRoute(TrackRecorder... params) {
        // Only the first recorder is used. The tracker passed to the constructor is updated in
        // place and returned; a failed update yields null.
        return route.updatePosition(params[0]) ? route : null;
    }

    /**
     * Delivers the updated position to the {@link PositionUpdateCallback}.
     *
     * @param route The updated route.
     */
    protected void deliverPosition(RouteGuidanceTracker route) {
        DebugLog.debug(getClass(), "finished updating the position");
        // With no callback the result is dropped.
        if (callback != null)
            callback.onPositionUpdated(route);
    }

    @Override
    protected RouteGuidanceTracker doInBackground(TrackRecorder... params) {
        return matchRoute(params);
    }

    @Override
    protected void onCancelled() {
        DebugLog.debug(getClass(), "updating the position was canceled");
        if (callback != null) {
            // A cancellation also reports null, so callbacks cannot tell it apart from a failed
            // update.
            callback.onPositionUpdated(null);
        }
    }

    @Override
    protected void onPostExecute(RouteGuidanceTracker route) {
        deliverPosition(route);
    }
}
