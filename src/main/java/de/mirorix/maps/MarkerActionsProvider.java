package de.mirorix.maps;

import com.google.android.gms.maps.model.Marker;

/**
 * Interface into the model's actions on data on the map.
 */
public interface MarkerActionsProvider {

    /**
     * Returns the actions offered for the given marker, in addition to the marker manager's action.
     * @param marker the marker whose info window was clicked
     * @return the actions, or null
     */
    MarkerAction[] getMarkerActions(Marker marker);

    /**
     * Called when the info window of a marker that the marker manager does not own is clicked
     * @param marker the marker whose info window was clicked
     */
    void onMarkerDeleted(Marker marker);
}
