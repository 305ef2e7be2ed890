package de.mirorix.routeguidance;

/**
 * A callback which can securely communicate with the GUI. This callback is notified by the
 * RouteLoadTask as soon as the route was loaded.
 */
public interface RouteLoadCallback {
    /**
     * This method is called when the {@link RouteLoadTask} finished and the route was loaded.
     * The loaded route will be passed to this method so the implementation should be able to perform
     * the internal GUI updates for informing the user of the loaded route.
     *
     * @param route The loaded route, or {@code null} if loading was canceled.
     */
    void onRouteLoaded(RouteGuidanceTracker route);
}
