/*
 * Holds a route plan from the plan cache together with its GeoJSON, built either from a
 * tour-or-POI object or from its id. The object path sets the routing state, and the id path sets
 * the encoded geometry instead; whichever of these two the chosen constructor does not fill stays
 * null. Two routes are compared by their GeoJSON text.
 */
package de.mirorix.routing;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.util.TextHelper;

public class RoutingContext {
    private String geoJson;
    private EncodedGeometry encodedGeometry;
    private RoutePlan routingContainer;
    private RoutingRequest routingState;

    public RoutingContext(DetailedTourOrPoi detailedTourOrPoi) {
        this.routingContainer = RoutePlanCache.getPlan(detailedTourOrPoi);
        // The cached plan receives the object's GeoJSON only when the object has no routing
        // container of its own.
        if (detailedTourOrPoi.getRoutingContainer() == null) {
            this.routingContainer.setGeoJson(detailedTourOrPoi.getGeoJson());
        }
        this.geoJson = detailedTourOrPoi.getGeoJson();
        this.routingState = this.routingContainer.getSummary();
    }

    public RoutingContext (String detailedTourOrPoiId) {
        this.routingContainer = RoutePlanCache.getPlanById(detailedTourOrPoiId);
        this.geoJson = routingContainer.getGeoJson();
        this.encodedGeometry = routingContainer.getGeometry();
    }

    public RoutingRequest getRoutingState() {
        return routingState;
    }

    public boolean isSameRouteAs(RoutingContext otherContext) {
        boolean isSame = TextHelper.sameText(geoJson, otherContext.geoJson);
        // without own geoJson, fall back to the leg count
        if (!isSame && geoJson == null) {
            if (getLegCount() > 0)
                isSame = true;
        }
        return isSame;
    }

    /**
     * True when the plan reports at least one missing leg index; the flag is passed straight to
     * the plan.
     */
    public boolean hasWaypoints(boolean markTourStartIfAvailable) {
        return routingContainer.getMissingLegIndices(markTourStartIfAvailable).size() > 0;
    }

    public boolean hasGeoJson() {
        return geoJson != null;
    }


    public String getGeoJson() {
        return geoJson;
    }

    public void clearGeoJson() {
        this.geoJson = null;
    }

    public boolean hasMultipleLegs() {
        return routingContainer != null && routingContainer.getWaypointCount() > 1;
    }

    public int getLegCount() {
        return routingContainer != null ? routingContainer.getWaypointCount() : 0;
    }

    public RoutePlan getRoutingContainer() {
        return this.routingContainer;
    }

    public EncodedGeometry getEncodedGeometry() {
        return encodedGeometry;
    }
}
