package de.mirorix.fragments;

import android.app.Activity;

import com.google.android.gms.maps.model.Marker;

import de.mirorix.markers.Cluster;
import de.mirorix.markers.MapItem;
import de.mirorix.markers.MarkerManager;

import java.util.Collection;

/**
 * The list of tours and POIs shown on a map fragment: its items become clustered markers of the
 * fragment's MarkerManager, and every change reclusters them. Setting and adding both add to the
 * items shown (equal items are kept once); clearItems empties the list.
 */
class MapTourList {
    final BaseMapFragment fragment;

    MapTourList(BaseMapFragment fragment) {
        this.fragment = fragment;
    }

    private MarkerManager markers() {
        return fragment.getMarkerManager();
    }

    void setItems(Collection<? extends MapItem> items) {
        addItems(items);
    }

    void addItems(Collection<? extends MapItem> items) {
        markers().addItems(items);
        markers().startClustering(true);
    }

    void removeItems(Collection<? extends MapItem> items) {
        markers().removeItems(items);
        markers().startClustering(true);
    }

    void clearItems() {
        markers().clearItems();
        markers().startClustering(true);
    }

    void reloadItems() {
        markers().startClustering(true);
    }

    void refresh(boolean updateNeeded) {
        markers().startClustering(updateNeeded);
    }

    Cluster getClusterAt(Marker marker) {
        return markers().findCluster(marker);
    }

    void setLoading(boolean loading) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.setProgressBarIndeterminateVisibility(loading);
        }
    }
}
