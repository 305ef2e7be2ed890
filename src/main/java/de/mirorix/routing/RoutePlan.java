/*
 * Holds the editable route of a tour as an ordered list of waypoints plus computed legs keyed by
 * index. Leg i runs from waypoint i to waypoint i+1, and the leg at the last index closes the loop
 * back to waypoint 0. A plan is filled either from a tour's routing container or by parsing its
 * GeoJSON. Each waypoint edit drops the legs it invalidates and shifts the keys of later legs.
 * getMissingLegIndices then reports which legs need routing again.
 */
package de.mirorix.routing;

import android.location.Address;
import android.location.Location;
import android.util.Pair;

import de.mirorix.bundles.WayOptions;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.RoutingContainer;
import de.mirorix.util.LocationConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;
import java.util.Vector;

public class RoutePlan {

    private ArrayList<Address> waypoints = new ArrayList<>();
    /**
     * Sorted map, so legs iterate in route order, and a leg not yet routed is simply an absent
     * key.
     */
    private TreeMap<Integer, RouteSummary> legs = new TreeMap<>();
    private EncodedGeometry geometry;
    private RoutingRequest summary;
    private String geoJson;
    
    public RoutePlan() {
        
    }

    public RoutePlan(DetailedTourOrPoi _tour) {
        
        this();
        RoutingContainer container = _tour.getRoutingContainer();
        if (container != null) {
            loadContainer(container);
        } else {
            setGeoJson(_tour.getGeoJson());
        }
    }

    private void loadContainer(RoutingContainer container) {
        
        container.repair();
        for (int i = 0; i < container.getAddressSize(); i++) {
            waypoints.add(container.getAddress(i));
        }
        for (int i = 0; i < container.getResultSize(); i++) {
            setLegResult(i, container.getResult(i));
        }
    }

    public Address getWaypoint(int index) {

        return waypoints.get(index);
    }

    public String getGeoJson() {

        return geoJson;
    }

    public ArrayList<Integer> getMissingLegIndices(boolean isClosed) {

        // An open route has no closing leg, so any leg stored at the last index is dropped here,
        // which changes the plan itself.
        if (!isClosed) {
            legs.remove(getWaypointCount() - 1);
        }
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = 0; i < waypoints.size(); i++) {
            // Example: with three waypoints and a leg only at 0, a closed route gives [1, 2] and
            // an open one gives [1]. A single waypoint never reports a missing leg.
            if ((i < waypoints.size() - 1 || isClosed && waypoints.size() > 1) && getLeg(i) == null) {
                result.add(i);
            }
        }
        return result;
    }

    public void setWaypoint(int index, Address waypoint) {

        if (waypoint != null) {
            // Both legs touching the waypoint become stale: the one arriving (the closing leg when
            // index is 0) and the one leaving.
            legs.remove(index > 0 ? index - 1 : waypoints.size() - 1);
            legs.remove(index);
            waypoints.set(index, waypoint);
        }
    }

    public void setLegResult(int index, RoutingResult routingResult) {
        RouteSummary leg = routingResult != null ? new RouteSummary(routingResult) : null;
        putLeg(index, leg);
    }

    public void putLeg(int index, RouteSummary leg) {
        if (leg != null) {
            legs.put(index, leg);
        } else {
            legs.remove(index);
        }
    }

    public void addWaypoint(Address waypoint) {

        if (waypoint != null) {
            // The former closing leg from the last waypoint back to the start no longer fits once
            // another waypoint follows it.
            legs.remove(getWaypointCount() - 1);
            waypoints.add(waypoint);
        }
    }

    public void applyWayOptions(WayOptions wayOptions) {

        if (!wayOptions.isRoundTour()) {
            removeLastLeg();
        }
        for (RouteSummary leg : legs.values()) {
            leg.estimateDurationMillis(wayOptions.getSpeed());
        }
    }

    public void setGeoJson(String geoJson) {

        // Parsing runs only when the string differs from the stored one, so setting the same
        // GeoJSON twice keeps any edits made since.
        if (this.geoJson == null || !this.geoJson.equals(geoJson)) {
            this.geoJson = geoJson;
            RoutingGeoJsonParser parser = new RoutingGeoJsonParser(geoJson);
            clearAll();
            waypoints.addAll(parser.getAddresses());
            legs.putAll(parser.getLegs());
            summary = parser.getSummary();
            geometry = parser.getOriginal();
            double totalDistance = new RouteStatistics(this).getTotalDistance();
            if (totalDistance > 0) {
                // calculate individual leg duration 
                long totalDurationMs = parser.getTotalDurationMs();
                long legDuration = 0;
                for (RouteSummary leg : legs.values()) {
                    legDuration += leg.getDurationMillis();
                }
                // If the legs' own durations add up to less than the document's total, the total
                // is spread by distance share. Legs of 4 and 6 with a total of 1,000,000 ms get
                // 400,000 and 600,000 ms. A leg with zero distance keeps its own duration.
                if (legDuration < totalDurationMs) {
                    for (RouteSummary leg : legs.values()) {
                        double ratio = leg.getDistance() / totalDistance;
                        if (ratio > 0) {
                            leg.setDurationMillis(Math.round(ratio * totalDurationMs));
                        }
                    }
                }
            }
        }
    }

    public Address removeWaypoint(int index) {

        // Example with four waypoints, removing index 1: legs 0 and 1 go, then legs 2 and 3 move
        // to keys 1 and 2 to match the shifted waypoints.
        legs.remove(index > 0 ? index - 1 : waypoints.size() - 1);
        legs.remove(index);
        for (int i = index + 1; i < waypoints.size(); i++) {
            RouteSummary leg = legs.remove(i);
            putLeg(i - 1, leg);
        }
        Address result = index < waypoints.size() ? waypoints.remove(index) : null;
        if (waypoints.size() < 2) {
            legs.clear();
        }
        return result;
    }

    public RoutingRequest getSummary() {

        return summary;
    }

    public void insertWaypoint(int index, Address waypoint) {

        if (waypoint != null) {
            // The leg spanning the insertion point is split, so it is dropped. Later legs move up
            // one key, walking from the end so that no leg is overwritten.
            legs.remove(index - 1);
            for (int i = waypoints.size() - 1; i >= index; i--) {
                RouteSummary leg = legs.remove(i);
                putLeg(i + 1, leg);
            }
            waypoints.add(index, waypoint);
        }
    }

    public Pair<Address, Address> getLegEndpoints(int index) {

        // The last index wraps to waypoint 0, which gives the closing leg of a round tour.
        return new Pair<>(getWaypoint(index), getWaypoint(index + 1 < getWaypointCount() ? index + 1 : 0));
    }

    public EncodedGeometry getGeometry() {

        return geometry;
    }

    public RouteSummary getLeg(int i) {

        return legs.get(i);
    }

    public void clearAll() {

        waypoints.clear();
        legs.clear();
    }

    public int getWaypointCount() {

        return waypoints.size();
    }

    public ArrayList<Location> getLocations() {

        ArrayList<Location> locations = new ArrayList<>();
        for (Address a : waypoints) {
            locations.add(LocationConverter.addressToLocation(a));
        }
        return locations;
    }

    public Vector<Address> getWaypointList() {

        return new Vector<>(waypoints);
    }

    public boolean hasLegs() {

        return getLegCount() > 0;
    }

    public int getLegCount() {

        return legs.size();
    }

    public Collection<RouteSummary> getLegValues() {

        return legs.values();
    }

    public RouteSummary[] getLegArray() {

        return getLegValues().toArray(new RouteSummary[getLegCount()]);
    }

    public void clearLegs() {

        legs.clear();
    }

    public void removeLastLeg() {
        legs.remove(getWaypointCount() - 1);
    }
}
