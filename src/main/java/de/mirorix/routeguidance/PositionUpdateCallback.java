package de.mirorix.routeguidance;

/**
 * A callback which can securely communicate with the GUI. This callback is notified by the
 * PositionUpdateTask as soon as a new position of the user was tracked.
 */
public interface PositionUpdateCallback {
    /**
     * This method is called when the {@link PositionUpdateTask} finished and an updated route is
     * available. The updated route will be passed to this method so the implementation should be
     * able to adjust the GUI to the new information without doing much computation on the main
     * thread.
     *
     * @param route The updated route.
     */
    void onPositionUpdated(RouteGuidanceTracker route);
}
