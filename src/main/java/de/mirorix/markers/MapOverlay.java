/*
 * Base for map overlays that MarkerManager keeps in sets and draws through its overlay data
 * manager. Identity is the given id joined with the runtime class name, so equals and hashCode
 * treat two overlays of the same class and id as one entry. Subclasses supply draw, isVisible and
 * remove, and may override prepareDrawing, which runs through the synchronized prepareDraw so two
 * threads never prepare one instance at once.
 */
package de.mirorix.markers;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import de.mirorix.maps.MapController;
import de.mirorix.maps.MarkerAction;

public abstract class MapOverlay {

    private String mId;

    public MapOverlay(String id) {
        // The id must not be null because concat is called on it. Example: "route" on
        // ArrowPathOverlay yields "route_de.mirorix.markers.ArrowPathOverlay", the form
        // removeOverlayById later matches.
        this.mId = id.concat("_").concat(this.getClass().getName());
    }

    protected abstract void draw(MapController mapView, LatLngBounds visibleBounds);

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so overlays of different subclasses are never equal even when
        // their id strings match.
        if (getClass() != obj.getClass())
            return false;
        MapOverlay other = (MapOverlay) obj;
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId))
            return false;
        return true;
    }

    protected String getId() {
        return mId;
    }

    protected MarkerAction getInfoWindowOption(Context context, Marker marker) {
        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        return result;
    }

    protected abstract boolean isVisible(LatLngBounds visibleBounds, float zoom);

    protected void onAlreadyDrawn(MapController mapView, LatLngBounds visibleBounds) {
    }

    protected boolean ownsMarker(Marker marker) {
        return false;
    }

    protected final synchronized void prepareDraw() {
        prepareDrawing();
    }

    protected void prepareDrawing() {
    }

    protected abstract void remove();

}
