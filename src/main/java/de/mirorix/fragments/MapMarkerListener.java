package de.mirorix.fragments;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Delegate für MarkerFragmente
 * 
 */
public interface MapMarkerListener {

	/**
	 * Erlaubt die Überprüfung, ob ein LongPress abgearbeitet wird
	 */
	boolean isLongClickHandled();

	/**
	 * Meldet, dass ein Marker entfernt wurde
	 * 
	 * @param marker
	 *            Der entfernte Marker
	 */
	void onMarkerDeleted(Marker marker);

	/**
	 * Meldet einen LongPress auf der Karte
	 * 
	 * @param point
	 *            Gedrückte Koordinaten
	 */
	void onMapLongPress(LatLng point);

	/**
	 * Meldet, dass ein Marker verschoben wurde
	 * 
	 * @param marker
	 *            Verschobener Marker
	 */
	void onMarkerMoved(Marker marker);
}
