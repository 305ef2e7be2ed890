/*
 * Turns the fragment's ArPoints into map markers: onPreExecute removes the old markers on the UI
 * thread, doInBackground builds one MarkerOptions per point while widening a latitude/longitude
 * bounding box, and onPostExecute adds the markers and fits the camera to that box. The bounds are
 * instance state written in the background and read afterwards, so each load needs a fresh task,
 * which setPoints creates.
 */
package de.mirorix.augmentedreality;

import android.os.AsyncTask;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

class MarkerLoadTask extends AsyncTask<Void, Void, List<MarkerOptions>> {
	/**
	 * Bounds start reversed (min above max) so the first point replaces each one; e.g. points at
	 * latitude 47 and 48 end with min 47 and max 48.
	 */
	private double minLatitude = 81;
	private double maxLatitude = -81;
	private double minLongitude = 181;
	private double maxLongitude = -181;

	protected List<MarkerOptions> buildMarkers(Void... v) {
		List<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();

		for (ArPoint p : this.outer.points) {
			// Checked per point so setPoints' cancel(false) stops the loop early; the null result
			// tells showMarkers to add nothing.
			if (isCancelled()) {
				markerOptions = null;
				break;
			}

			double latitude = p.getLatitude();
			double longitude = p.getLongitude();

			minLatitude = minLatitude > latitude ? latitude : minLatitude;
			maxLatitude = maxLatitude < latitude ? latitude : maxLatitude;

			minLongitude = minLongitude > longitude ? longitude : minLongitude;
			maxLongitude = maxLongitude < longitude ? longitude : maxLongitude;

			MarkerOptions options = new MarkerOptions();
			options.title(p.getName());
			options.position(new LatLng(latitude, longitude));
			options.icon(this.outer.defaultIcon);
			// Packs the values as "altitude,distance"; showMarkerInfo splits this on the comma,
			// which works because Double.toString never emits commas.
			options.snippet(Double.toString(p.getAltitude()) + "," + Double.toString(p.getDistance()));
			markerOptions.add(options);
		}
		
		return markerOptions;
	}

	protected void showMarkers(List<MarkerOptions> markerOptions) {
		if (!isCancelled() && markerOptions != null) {
			for (MarkerOptions mo : markerOptions) {
				Marker marker = this.outer.map.addMarker(mo);
				// Re-highlights the marker whose title was chosen earlier, e.g. through
				// setSelectedTitle.
				if (this.outer.selectedTitle != null && marker.getTitle().equals(this.outer.selectedTitle)) {
					this.outer.showMarkerInfo(marker);
				}
				this.outer.markers.add(marker);
			}
			
			// Skipped when empty because the bounds would still hold their reversed start values;
			// the 40 is edge padding in pixels.
			if (!markerOptions.isEmpty()) {
				this.outer.map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude,
						maxLongitude)), 40));
			}
		}
	}

	final MountainMapFragment outer;

	MarkerLoadTask(MountainMapFragment outer) {
		this.outer = outer;
	}

	@Override
	protected List<MarkerOptions> doInBackground(Void... params) {
		return buildMarkers(params);
	}

	@Override
	protected void onPostExecute(List<MarkerOptions> result) {
		showMarkers(result);
	}

	@Override
	protected void onPreExecute() {
		for (Marker m : this.outer.markers) {
			m.remove();
		}
		this.outer.markers.clear();
		this.outer.map.clear();
	}
}
