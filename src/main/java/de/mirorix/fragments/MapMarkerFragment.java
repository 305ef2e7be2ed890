package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Bietet Kartendarstellungen mit Reaktionsmöglichkeit auf das Verschieben von Markern und dem
 * LongPress an.
 * 
 */
public class MapMarkerFragment extends BaseMapFragment implements GoogleMap.InfoWindowAdapter,
	GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener {

	/**
	 * Delegate, welcher die Kommunikation mit dem Besitzer übernimmt
	 */
	private MapMarkerListener markerListener;

	/**
	 * Event-Service für die Steuerung von Vibrationen auf Nutzereingaben
	 */
	private Vibrator vibrator;

	/**
	 * Setzt einen MarkerListener
	 */
	public void setMarkerListener(final MapMarkerListener listener) {
		markerListener = listener;
	}

	/**
	 * True while the map shows markers.
	 */
	public boolean hasMarkers() {
		return getMarkerManager().hasMarkers();
	}

	/**
	 * Removes the drawn markers and overlays from the map.
	 */
	public void clearMarkers() {
		getMarkerManager().clear();
	}

	/**
	 * @param marker
	 *            Der entfernte Marker
	 */
	@Override
	public void onMarkerDeleted(final Marker marker) {
		// The options menu is refreshed and the listener told before the marker is removed from
		// the map, so the listener still gets the marker while it is on the map.
		final FragmentActivity activity = getActivity();
		if (activity != null)
			activity.supportInvalidateOptionsMenu();

		if (markerListener != null) {
			markerListener.onMarkerDeleted(marker);
		}

		marker.remove();
	}

	@Override
	public View getInfoContents(final Marker marker) {
		// Cluster markers keep the base info contents; all others come from the info window
		// provider.
		return getMarkerManager().findCluster(marker) != null ? super.getInfoContents(marker) : getInfoWindowAdapter()
				.getInfoContents(marker);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return getInfoWindowAdapter().getInfoWindow(marker);
	}

	/**
	 * Holt den Vibrationsdienst
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public void onMapLongClick(final LatLng point) {
		// If the listener reports the long press as handled, nothing happens. Otherwise the device
		// vibrates for 200 ms and the listener, if any, gets the point.
		if (markerListener == null || !markerListener.isLongClickHandled()) {
			// Vibration einleiten
			if(vibrator != null) {
				vibrator.vibrate(200);
			}

			if(markerListener != null) {
				markerListener.onMapLongPress(point);
			}
		}
	}

	@Override
	public void onMarkerDrag(final Marker marker) {}

	/**
	 * Meldet dem Listener, dass der Marker verschoben wurde
	 */
	@Override
	public void onMarkerDragEnd(final Marker marker) {
		// The info window is closed after the drag, before the listener learns the new position.
		marker.hideInfoWindow();
		if (markerListener != null)
			markerListener.onMarkerMoved(marker);
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		if (vibrator != null)
			vibrator.vibrate(200);
	}

	/**
	 * Fügt eventuelle Listener wieder hinzu
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Listeners are registered only when the map is ready at resume; otherwise they are not
		// set here.
		if (getMapController().isMapReady()) {
			getMapController().setMapLongClickListener(this);
			getMapController().setMarkerDragListener(this);
			getMapController().setInfoWindowAdapter(this);
		}
	}
}
