/*
 * Derives totals and display strings for a RoutePlan, either over all its legs or over one leg
 * chosen by index. The constructor snapshots the legs and joins their geometry strings, and the
 * altitude figures come from that joined string. Distance and duration are summed over the
 * snapshot, skipping null legs. Waypoints and the start address are read from the plan itself.
 */
package de.mirorix.routing;

import android.location.Address;
import android.location.Location;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.util.DistanceFormatter;
import de.mirorix.util.DurationFormat;
import de.mirorix.util.DurationFormatter;
import de.mirorix.util.GeoUtils;
import de.mirorix.util.UnitConversions;

import java.util.ArrayList;
import java.util.Locale;

public class RouteStatistics {

    private String description;
    private RoutePlan plan;
    private RouteSummary[] legs;

    public RouteStatistics(RoutePlan plan) {
        this.plan = plan;
        legs = plan.getLegArray();
        description = joinDescriptions(legs);
    }

    /**
     * The plan may have no leg at this index; then the totals are 0 and the description is null.
     */
    public RouteStatistics(RoutePlan plan, int leg) {
        this.plan = plan;
        legs = new RouteSummary[] { plan.getLeg(leg) };
        description = joinDescriptions(legs);
    }

    private static String joinDescriptions(RouteSummary... legs) {

        // Stays null when no leg is present, so the altitude helpers receive null; legs are
        // separated by one blank.
        String d = null;
        for (RouteSummary leg : legs) {
            if (leg != null) {
                if (d == null) {
                    d = "";
                } else {
                    d = d.concat(" ");
                }
                d = d.concat(leg.getGeometry());
            }
        }
        return d;
    }

    /**
     * Asks the plan rather than the snapshot, so a single-leg instance reports true whenever the
     * plan has any leg at all.
     */
    public boolean hasLegs() {
        return plan.hasLegs();
    }

    public String getDescription() {
        return description;
    }

    public Address getStartAddress() {

        return plan.getWaypointCount() > 0 ? plan.getWaypoint(0) : null;
    }

    public ArrayList<Location> getLocations() {

        return plan.getLocations();
    }

    public double getTotalDistance() {
        double distance = 0;
        for (RouteSummary leg : legs) {
            if (leg != null) {
                distance += leg.getDistance();
            }
        }
        return distance;
    }

    public double getTotalDurationMinutes() {

        // Example: 5,400,000 ms gives 90.0 minutes.
        return getTotalDurationMs() / 60000.0;
    }

    public long getTotalDurationMs() {
        long duration = 0;
        for (RouteSummary leg : legs) {
            if (leg != null) {
                duration += leg.getDurationMillis();
            }
        }
        return duration;
    }

    public String getSummaryText() {
        return "\u21A6 " + getDistanceShort() + ", " + MyApplication.getResourceString(R.string.ca_) + " " + getFormattedDuration();
    }

    public String getAltitudeText() {
        return String.format(Locale.getDefault(), "\u25B2 %d m \u25BC %d m", getTotalAscent(), getTotalDescent());
    }

    public int getTotalAscent() {
        return UnitConversions.round(GeoUtils.getAscent(description));
    }

    public int getTotalDescent() {
        return UnitConversions.round(GeoUtils.getDescent(description));
    }

    public int getMinAltitude() {
        return GeoUtils.getMinAltitudeRounded(description);
    }

    public int getMaxAltitude() {
        return GeoUtils.getMaxAltitudeRounded(description);
    }

    public String getDistanceFormatted() {
        return DistanceFormatter.toKilometers(getTotalDistance()).getFormatted();
    }

    public String getDistanceShort() {
        return DistanceFormatter.toDistance(getTotalDistance()).getFormatted();
    }

    public String getFormattedDuration() {
        return DurationFormatter.formatDuration(DurationFormat.HH_h_MM_min, getTotalDurationMinutes());
    }

    public double getAverageSpeed() {
        double durationMs = getTotalDurationMs();
        // Distance per millisecond times 3600. With distance in meters, 10,000 over 3,600,000 ms
        // gives 10.0, i.e. km/h. A zero duration yields 0 instead of a division by zero.
        return durationMs > 0 ? getTotalDistance() / durationMs * 3600 : 0;
    }
}
