package de.mirorix.markers;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import de.mirorix.maps.MapController;
import de.mirorix.maps.MarkerAction;
import de.mirorix.util.DebugLog;

import java.util.HashSet;
import java.util.Set;

public class MapDataManager {

	/**
	 * a set of {@link de.mirorix.markers.MapOverlay}s which are currently drawn on the mapView
	 */
	private Set<MapOverlay> dataSet = new HashSet<>();

	/**
	 * a {@link de.mirorix.maps.MapController}
	 */
	private MapController mapView;

	/**
	 * dataSet is what is currently on the map. Each transition changes dataSet and the map
	 * together, so the two stay in step. An overlay that stays visible is drawn once and then told
	 * onAlreadyDrawn on later updates.
	 */
	private void applyVisibility(MapOverlay mapData, LatLngBounds vbounds, boolean shouldBeVisible) {

		boolean isVisible = dataSet.contains(mapData);

		// if it's not already visible, draw it
		if (shouldBeVisible && !isVisible) {
			dataSet.add(mapData);
			mapData.draw(mapView, vbounds);
		} else if (!shouldBeVisible && isVisible) {
			dataSet.remove(mapData);
			mapData.remove();
		} else if (shouldBeVisible && isVisible) {
			mapData.onAlreadyDrawn(mapView, vbounds);
		}
	}

	/**
	 * pick the overlay which has the given marker and get it's info window action
	 * @param context Android Context
	 * @param marker of a {@link MapOverlay}
	 * @return a (null-able) {@link de.mirorix.maps.MarkerAction}
	 */
	protected MarkerAction findInfoWindowOption(Context context, Marker marker) {

		// HashSet order is unspecified. If several overlays own the marker, which one answers is
		// not fixed.
		for (MapOverlay sd : dataSet) {
			if (sd.ownsMarker(marker)) {
				return sd.getInfoWindowOption(context, marker);
			}
		}

		return null;
	}

	/**
	 * remove all data from the map and empty the data set
	 */
	protected void clearAll() {

		for (MapOverlay md : dataSet) {
			md.remove();
		}

		dataSet.clear();
	}

	protected void prepareData(MapOverlay mapData) {
		if (mapData != null) {
			mapData.prepareDraw();
		}
	}

	/**
	 * change the current visibility of the overlay, depending on its properties & bounds & map state
	 * @param overlay a {@link de.mirorix.markers.MapOverlay}
	 * @param bounds of the current map view
	 * @param zoom of the current map view
	 */
	protected void updateVisibility(MapOverlay overlay, LatLngBounds bounds, float zoom) {

		// Without a map controller nothing is drawn or removed, and dataSet stays unchanged.
		if (mapView != null && overlay != null) {
			applyVisibility(overlay, bounds, overlay.isVisible(bounds, zoom));
		}
	}

	/**
	 * set the a mapView to this MapDataManager. it will be used for all operations happening in here
	 * @param mapView a {@link de.mirorix.maps.MapController}
	 */
	protected void setMapView(MapController mapView) {
		this.mapView = mapView;
	}

	protected void prepareAll(Set<MapOverlay> mapData) {
		if (mapData != null && !mapData.isEmpty()) {
			for (MapOverlay md : mapData) {
				prepareData(md);
			}
		}
	}


	/**
	 * if any overlay of the set is visible within the bounds, display all of them.
	 * if none is, hide all of them.
	 *
	 * @param maps a {@link MapOverlay}-Set
	 * @param vbounds of the current map
	 * @param zoom of the current map
	 */
	protected void updateVisibilityAll(Set<MapOverlay> maps, LatLngBounds vbounds, float zoom) {

		if (mapView != null && maps != null && !maps.isEmpty()) {

			// This is all-or-nothing: a single visible overlay shows the whole set, and otherwise
			// every overlay in it is hidden.
			boolean areVisible = false;
			for (MapOverlay mapData : maps) {
				if (mapData.isVisible(vbounds, zoom)) {
					areVisible = true;
					break; // stop after finding the first visible one
				}
			}

			for (MapOverlay mapData : maps) {
				applyVisibility(mapData, vbounds, areVisible);
			}
		}
	}

	/**
	 *
	 * @param marker a {@link com.google.android.gms.maps.model.Marker}
	 * @return {@code true}, if this MapDataManager has the given Marker
	 */
	protected boolean hasMarker(Marker marker) {

		for (MapOverlay sd : dataSet) {
			if (sd.ownsMarker(marker)) {
				return true;
			}
		}

		return false;
	}

	protected void removeData(MapOverlay waypoint) {
		if (waypoint != null) {
			DebugLog.debug(getClass(), "removing mapdata: " + dataSet.contains(waypoint));
			if (dataSet.contains(waypoint)) {

				// remove another, different overlay with the same id
				for (MapOverlay mapData : dataSet) {
					if (mapData.getId().equals(waypoint.getId())) {
						if (mapData != waypoint){
							mapData.remove();
							break;
						}
					}
				}


				waypoint.remove();
				dataSet.remove(waypoint);
			}
		}
	}

	protected void removeAllData(Set<MapOverlay> data) {

		if (data != null && !data.isEmpty()) {
			for (MapOverlay md : data) {
				removeData(md);
			}
		}
	}
}
