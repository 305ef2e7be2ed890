package de.mirorix.markers;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.activities.BaseActivity;
import de.mirorix.maps.MarkerAction;

import java.util.Set;

/**
 * An item that MarkerManager places on the map. MarkerManager.addItem rejects items whose latitude
 * or longitude is exactly 0 or Integer.MAX_VALUE, so getLatLngE6 must return real coordinates.
 */
public interface MapItem {
    /**
     * should return the option object for the marker that is being clicked.
     *
     * @return null if none of the options is satisfied
     */
    public MarkerAction getInfoWindowOption(BaseActivity context, Marker marker);

    /**
     * This method should return an instance of type MarkerOptions that describe this
     * mapitem.
     *
     * @return the {@link MarkerOptions} instance representing this object
     */
    public MarkerOptions toMarkerOptions();

    /**
     * Return the coordinates of this item for clustering. This might be of any
     * point representing the item, e.g. the center or one of its corners.
     *
     * @return a {@link LatLngE6} object with the coordinates (in microdegrees,
     * that is scaled by 1E6!)
     */
    public LatLngE6 getLatLngE6();

    /**
     * Returns all additional data required to draw this item on the map
     *
     * @return a set of all overlays that need to be managed and drawn together with this item
     */
    public Set<MapOverlay> getAdditionalData();
}
