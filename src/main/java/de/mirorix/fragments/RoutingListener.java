package de.mirorix.fragments;

import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.bundles.Tour;
import de.mirorix.maps.MapController;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.routing.RoutePlan;

/**
 * Callbacks implemented by the activity hosting a MarkerMenuFragment.
 */
public interface RoutingListener {

	/**
	 * MarkerMenuAction calls onPoiSelected when a single-POI marker is chosen as a waypoint. The
	 * host is reached only if the activity implements this interface.
	 */
	MapController getMap();

	/**
	 * @return true if the routing is currently active.
	 */
	boolean isRoutingActive();

	/**
	 * Event fired by the composing object if a new POI was selected
	 * 
	 * @param poi
	 *            POI selected
	 */
	void onPoiSelected(TourOrPoi poi);

	/**
	 * Event fired when a route plan was selected.
	 * 
	 * @param plan
	 *            the selected plan
	 */
	void onRouteSelected(RoutePlan plan);

	/**
	 * Setzt den MarkerListener, um Eingaben von der Karte zu empfangen
	 */
	void setMapListener(MapMarkerListener listener);

	/**
	 * onTourSelected
	 * 
	 * @param tour
	 *            Die ausgewählte Tour
	 */
	void onTourSelected(Tour tour);

	/**
	 * onTourRouteReady
	 * 
	 * @param tour
	 *            Die Tour welcher die Route hat
	 * @param route
	 *            Die gefundene Route
	 */
	void onTourRouteReady(Tour tour, PolylineOptions route);

}
