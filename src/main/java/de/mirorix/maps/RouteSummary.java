/*
 * Collects what a map needs to show a route: a name from the routing package's summary geometry,
 * the bounds around the given addresses, and the crossings, distance and duration from the routing
 * result. With a null routing result, only the bounds are filled and the other fields keep their
 * defaults.
 */
package de.mirorix.maps;

import android.location.Address;

import com.google.android.gms.maps.model.LatLngBounds;

import de.mirorix.routeguidance.Crossing;
import de.mirorix.routing.RoutingResult;
import de.mirorix.util.LocationConverter;

import java.util.ArrayList;

public class RouteSummary {
    private String routeName;
    private ArrayList<Crossing> crossings;
    private LatLngBounds bounds;
    private double legDistance;
    private double legDurationMinutes;

    public RouteSummary(Address[] pois, RoutingResult routingResult) {
        this.routeName =
                (routingResult != null) ? new de.mirorix.routing.RouteSummary(routingResult).getGeometry() : null;

        // find bounds
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        // Null addresses are skipped; LatLngBounds.Builder.build throws if nothing was included,
        // so at least one non-null address is needed.
        for (int i = 0; i < pois.length; ++i) {
            if (pois[i] != null) {
                boundsBuilder.include(LocationConverter.addressToLatLng(pois[i]));
            }
        }
        this.bounds = boundsBuilder.build();

        if (routingResult != null) {
            this.crossings = routingResult.getCrossings();
            this.legDistance = routingResult.getLegDistance();
            // Seconds become fractional minutes, so 150 s gives 2.5.
            this.legDurationMinutes = routingResult.getLegDurationInSeconds() / 60.0;
        }
    }

    public String getRouteName() {
        return routeName;
    }

    public ArrayList<Crossing> getCrossings() {
        return crossings;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public double getLegDistance() {
        return legDistance;
    }

    public double getLegDurationMinutes() {
        return legDurationMinutes;
    }

}
