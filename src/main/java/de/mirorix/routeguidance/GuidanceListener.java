package de.mirorix.routeguidance;

/**
 * This interface has to be implemented by classes which are presenting the progress of
 * navigation.
 */
public interface GuidanceListener {
    /**
     * This method starts to listen for updates of the guidance.
     */
    void startGuidance();

    /**
     * This method takes the current state of the navigation and helps to display it.
     *
     * @param route
     *      The {@link RouteGuidanceTracker} to analyse.
     * @param stats
     *      The {@link RouteStatistics} to analyse.
     */
    void updateGuidance(RouteGuidanceTracker route, RouteStatistics stats);

    /**
     * This method stops listening to the updates of the guidance.
     */
    void stopGuidance();
}
