package de.mirorix.routeguidance;

import de.mirorix.util.DistanceFormatter;
import de.mirorix.util.DurationFormat;
import de.mirorix.util.DurationFormatter;

/**
 * This class represents statistical information about the route.
 */
public class RouteStatistics {
    private double totalDistance;
    private double totalTime;
    private double passedDistance;
    private double passedTime;
    /**
     * Fraction of the total distance still ahead. Starts at 1.0 and is replaced from the tracker
     * on each update.
     */
    private double remainingRatio;

    /**
     * Creates a new {@link RouteStatistics} instance, which represents statistical information
     * about a route.
     *
     * @param route
     *      The {@link RouteData} to get the statistics from.
     */
    public RouteStatistics(RouteData route) {
        this.totalDistance = route.getOverallDistance();
        this.totalTime = route.getOverallTime();
        this.passedDistance = 0.0;
        this.passedTime = 0.0;
        this.remainingRatio = 1.0;
    }

    /**
     * Formats the distance according to the given mode.
     *
     * @param mode
     *      The {@link SummaryMode} to define which distance should be formatted.
     * @return
     *      The formatted distance of the mode.
     */
    public String formatDistance(SummaryMode mode) {
        double distance = 0.0;
        switch (mode) {
            case PAST:      distance = passedDistance; break;
            case ALL:       distance = totalDistance; break;
            case REMAINING: distance = totalDistance * remainingRatio; break;
            // Any other mode formats as zero.
            default: break;
        }
        return DistanceFormatter
                .toDistance(distance).getFormatted();
    }

    /**
     * Updates the current progress of the user by setting a new progress idicator.
     *
     * @param route
     *      The {@link RouteGuidanceTracker} to analyse.
     */
    public void updateProgress(RouteGuidanceTracker route) {
        this.passedDistance = route.getTrackedDistance();
        // The tracker count is divided by 60 and then formatted in the same hours-and-minutes
        // format as the total time.
        this.passedTime = route.getTrackerCount() / 60;
        this.remainingRatio = route.getRemainingDistance() / totalDistance;
    }

    /**
     * Formats the time according to the given mode.
     *
     * @param mode
     *      The {@link SummaryMode} to define which distance should be formatted.
     * @return
     *      The formatted time of the mode.
     */
    public String formatTime(SummaryMode mode) {
        double time = 0.0;
        switch (mode) {
            case PAST:      time = passedTime; break;
            case ALL:       time = totalTime; break;
            // Remaining time is taken as proportional to remaining distance: a ratio of 0.25 on
            // 240 minutes gives 60.
            case REMAINING: time = totalTime * remainingRatio; break;
            default: break;
        }
        return DurationFormatter
                .formatDuration(DurationFormat.HH_h_MM_min, time);
    }
}
