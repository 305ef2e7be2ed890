/*
 * Holds a routing request's name, optional setting, track point sections and time constraint, and
 * supplies defaults when no setting is present.
 */
package de.mirorix.routing;

import android.location.Location;

import de.mirorix.routeguidance.GeoUtils;

import java.util.List;
import java.util.TreeMap;

public class RoutingRequest {

    private String name;
    private RoutingSetting setting;
    /**
     * Track point sections keyed by integer index.
     */
    private TreeMap<Integer, List<Location>> trackPoints;
    private RoutingTimeConstraint timeConstraint;

    public RoutingRequest(String name, RoutingSetting setting,
            TreeMap<Integer, List<Location>> trackPoints, RoutingTimeConstraint timeConstraint) {
        this.name = name;
        this.setting = setting;
        this.trackPoints = trackPoints;
        this.timeConstraint = timeConstraint;
    }

    /**
     * Falls back to the caller's value when there is no setting.
     */
    public float getSpeedOrDefault(float defaultValue) {
        return setting != null ? setting.getSpeed() : defaultValue;
    }

    public String getName() {
        return name;
    }

    /**
     * Without a setting the cost function is WayNetwork.
     */
    public WayType getCostFunction() {
        return setting != null ? setting.getCostFunction() : WayType.WayNetwork;
    }

    /**
     * Compares the first point of key 0 with the last point of key size-1, so it relies on
     * contiguous keys from 0. With keys 0, 1, 2 it checks section 0 against section 2; with a gap,
     * a missing key gives null and the result is false. The route counts as closed when the
     * distance is below 1.
     */
    public boolean isClosed() {
        if (trackPoints != null && trackPoints.size() > 0) {
            List<Location> firstSection = trackPoints.get(0);
            List<Location> lastSection = trackPoints.get(trackPoints.size() - 1);
            if (firstSection != null && lastSection != null) {
                if (firstSection.size() > 0 && lastSection.size() > 0) {
                    float distance = GeoUtils.distanceBetween(firstSection.get(0), lastSection.get(lastSection.size() - 1));
                    return distance < 1;
                }
            }
        }
        return false;
    }

}
