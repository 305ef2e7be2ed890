/*
 * Condenses a route into an engine code, distance, duration in milliseconds, geometry string and
 * attributes. It is built either from a full routing result, or from a next-leg node plus
 * map-matched locations; in the second case the distance is measured along the locations and the
 * geometry is formatted from them. The duration can later be set directly or re-estimated from the
 * distance.
 */
package de.mirorix.routing;

import android.location.Location;

import de.mirorix.util.GeoUtils;

import java.util.List;

public class RouteSummary {
    private String engine;
    private double distance;
    private long durationMillis;
    private String geometry;
    private List<RoutingAttribute> attributes;

    public RouteSummary(RoutingResult result) {
        engine = result.getRoutingEngine();
        distance = result.getDistance();
        durationMillis = result.getDurationMillis();
        geometry = result.getGeometryString();
        attributes = result.getAttributes();
    }

    public RouteSummary(GeoJsonNode.NextLeg nextLeg, List<Location> mapMatchedLocations, List<RoutingAttribute> routingAttributes) {
        engine = nextLeg.getRoutingPerformer().getCode();
        distance = de.mirorix.routeguidance.GeoUtils.totalLength(mapMatchedLocations);
        durationMillis = nextLeg.getDurationMillis();
        geometry = GeoUtils.formatLocations(mapMatchedLocations);
        attributes = routingAttributes;
    }

    public String getEngine() {
        return engine;
    }

    public void estimateDurationMillis(final float speedKMH) {
        // With distance in metres, 3000 m at 12 km/h gives 3000 / 12 * 3.6 = 900 s, stored as
        // 900000 ms.
        durationMillis = Math.round(distance / speedKMH * 3.6f * 1000.0);
    }
    public void setDurationMillis(final long millis) {
        durationMillis = millis;
    }

    public List<RoutingAttribute> getAttributes() {
        return attributes;
    }

    public double getDistance() {
        return distance;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public String getGeometry() {
        return geometry;
    }
}
