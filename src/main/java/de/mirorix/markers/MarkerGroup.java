/*
 * Holds the arrow marker options of one zoom level and shows only those inside the visible bounds.
 * Options are appended once by addOptions; updateVisibility compares each option's position with
 * the bounds and adds or removes its marker, and clearMarkers takes every marker off the map while
 * keeping the options for later.
 */
package de.mirorix.markers;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.maps.MapController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MarkerGroup{
    final ArrowPathOverlay owner;
    private List<MarkerOptions> options;
    /**
     * Markers on the map keyed by the index of their options; an index has an entry only while its
     * marker is shown.
     */
    private Map<Integer, Marker> markers;

    MarkerGroup(ArrowPathOverlay owner) {
        this.owner = owner;
        options = new ArrayList<MarkerOptions>();
        markers = new HashMap<Integer, Marker>();
    }

    final void clearMarkers() {
        if (!markers.isEmpty()) {
            for (Marker marker : markers.values()) {
                marker.remove();
            }
            markers.clear();
        }
    }

    final void addOptions(MarkerOptions options2) {
        options.add(options2);
    }

    final void updateVisibility(MapController mapView, LatLngBounds visibleBounds) {
        for (int i = 0; i < options.size(); i++) {
            Marker marker = markers.get(i);
            MarkerOptions options2 = options.get(i);
            boolean bVisible = visibleBounds.contains(options2.getPosition());
            // Only changes of state cost a map call: markers already shown inside the bounds and
            // options still hidden outside them are left alone.
            if (marker == null && bVisible) {
                markers.put(i, mapView.addMarker(options2));
            } else if (marker != null && !bVisible) {
                marker.remove();
                markers.remove(i);
            }
        }
    }
}
