package de.mirorix.routeguidance;

import de.mirorix.routing.RoutingApi;
import de.mirorix.tracking.TrackRecorder;
import de.mirorix.util.DebugLog;

/**
 * Asynchronous task which loads a given route and produces a {@link RouteGuidanceTracker} which can
 * track the position of the user along that route. On completion a {@link RouteLoadCallback} is
 * notified which can be used to communicate securely with the GUI.
 */
public class RouteLoadTask extends com.drasator.common.AsyncJob<RouteData, Void, RouteGuidanceTracker> {
    private RouteLoadCallback listener;

    /**
     * Intitializes a new instance of the {@link RouteLoadTask} from a given {@link
     * RouteLoadCallback}, which is notified after the route is loaded and the tracker is
     * initialized.
     *
     * @param listener The callback to notify.
     */
    public RouteLoadTask(RouteLoadCallback listener) {
        this.listener = listener;
    }

    /**
     * Initializes a tracker of the given route data, loads the crossings of the route if they are
     * missing and passes the route to the tracker.
     *
     * @param params
     *      A {@link RouteData} object containing information of the route.
     * @return
     *      A {@link RouteGuidanceTracker} which can track the position of a user along the route.
     */
    protected RouteGuidanceTracker loadRoute(RouteData... params) {
        RouteData data = params[0];
        RouteGuidanceTracker route = new RouteGuidanceTracker(data.getGeometry());

        // Crossings are fetched only when the data carries none. A failed fetch leaves them null,
        // and the route still loads.
        if (!data.hasCrossings()) {
            Crossings crossings = RoutingApi.fetchCrossings(data.getGeometry());
            if (crossings != null) {
                DebugLog.debug(getClass(), "loaded crossings for geometry");
                // Stored on the caller's RouteData, so the fetched crossings stay with it after
                // this task.
                data.setCrossings(crossings.getCrossings());
            }
            else
                DebugLog.debug(getClass(), "crossings could not be loaded");
        }
        // setRoute sees the fetched crossings only because they are stored before this call.
        route.setRoute(data);
        // One update without a recorder runs before delivery. The cast fixes the parameter type of
        // the null argument.
        route.updatePosition((TrackRecorder) null);

        return route;
    }

    /**
     * Delivers the loaded route to the listener.
     *
     * @param route
     *      The {@link RouteGuidanceTracker} to send to the listener.
     */
    protected void deliverRoute(RouteGuidanceTracker route) {
        DebugLog.debug(getClass(), "finished initializing the route");
        if (listener != null)
            listener.onRouteLoaded(route);
    }

    @Override
    protected RouteGuidanceTracker doInBackground(RouteData... params) {
        // Only the first element is used.
        return loadRoute(params);
    }

    @Override
    protected void onCancelled() {
        DebugLog.debug(getClass(), "initializing the route was canceled");
        if (listener != null) {
            // Listeners receive null on cancellation.
            listener.onRouteLoaded(null);
        }
    }

    @Override
    protected void onPostExecute(RouteGuidanceTracker result) {
        deliverRoute(result);
    }
}
