/*
 * Map marker fragment offering one action per marker, which passes the marker to AddWaypointAction
 * so a single tour or POI becomes a routing waypoint; when recreated, routingFragment is set again
 * by RoutingMapFragment.
 */
package de.mirorix.fragments;

import com.google.android.gms.maps.model.Marker;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.maps.MarkerAction;

public class MarkerMapFragment extends MapMarkerFragment {
    RoutingMapFragment routingFragment;

    public MarkerMapFragment() {
    }

    MarkerMapFragment(RoutingMapFragment routingFragment) {
        super();
        this.routingFragment = routingFragment;
    }
    @Override
    public MarkerAction[] getMarkerActions(Marker m) {
        return new MarkerAction[]{
                new MarkerAction(getString(R.string.Als_Wegpunkt_verwenden), new AddWaypointAction(this, m))
        };
    }
}
