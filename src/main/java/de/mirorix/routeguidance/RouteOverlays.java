/*
 * Builds Google Maps marker and polyline options for route guidance from Location lists and a
 * geometry string. The results are only options; the caller adds them to a map. Z-indexes stack
 * the layers with the route line at 2, the track line at 3 and the off-route connector at 4, so
 * each is drawn over the one before.
 */
package de.mirorix.routeguidance;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.util.LayoutUtils;
import de.mirorix.util.LocationConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates map overlay options (markers/polylines) from Location objects.
 */
public class RouteOverlays {

	/** Creates a marker for the current position (rotates with bearing). */
	public static MarkerOptions createPositionMarker(Location location) {
		MarkerOptions marker = new MarkerOptions();
		marker.position(LocationConverter.locationToLatLng(location));
		marker.flat(true);
		// Centers the flat icon on the point, so rotation turns it about the location itself and
		// it stays aligned with the map.
		marker.anchor(0.5f, 0.5f);
		// With a bearing, the moving icon is rotated to it, e.g. 90 points east; without a
		// bearing, the static icon is used unrotated.
		if (location.hasBearing()) {
			marker.rotation(location.getBearing());
			marker.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.routeguidance_position_moving));
		} else {
			marker.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.routeguidance_position));
		}
		return marker;
	}

	/** Creates a line between two locations (off-route indicator). */
	public static PolylineOptions createLineBetween(Location locationA,
			Location locationB) {
		// Returns null rather than an empty line when either end is missing.
		if (locationA == null || locationB == null)
			return null;
		PolylineOptions line = new PolylineOptions();
		line.zIndex(4.0f);
		line.color(Color.BLACK);
		// Scales the default polyline width to 70 percent, making the connector thinner than the
		// default.
		line.width(line.getWidth() * 0.7f);
		line.add(LocationConverter.locationToLatLng(locationA));
		line.add(LocationConverter.locationToLatLng(locationB));
		return line;
	}

	/** Creates the full route polyline from a geometry string. */
	public static PolylineOptions createRouteLine(String geometryString) {
		PolylineOptions line = new PolylineOptions();
		line.zIndex(2.0f);
		// The route line is semi-transparent red with alpha 200 of 255, 12 dp wide, converted to
		// pixels for the screen density.
		line.color(Color.argb(200, 255, 50, 50));
		line.width(LayoutUtils.dpToPx(MyApplication.getAppContext(), 12f));
		// Expects space-separated "lng,lat" pairs with longitude first. For example, "8.5,52.7
		// 8.6,52.8" yields LatLng(52.7, 8.5) then LatLng(52.8, 8.6).
		String[] points = geometryString.split(" ");
		for (int i = 0; i < points.length; i++) {
			String[] parts = points[i].split(",");
			// A pair without a comma throws ArrayIndexOutOfBoundsException, and a non-numeric
			// value throws NumberFormatException.
			double lat = Double.valueOf(parts[1]);
			double lng = Double.valueOf(parts[0]);
			line.add(new LatLng(lat, lng));
		}
		return line;
	}

	/** Creates markers at crossing points. */
	public static ArrayList<MarkerOptions> createCrossingMarkers(
			List<Location> points) {
		// Creates one flat, centered crossing marker per point, in list order; an empty list gives
		// an empty list.
		ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
		for (Location point : points) {
			MarkerOptions marker = new MarkerOptions();
			marker.position(LocationConverter.locationToLatLng(point));
			marker.anchor(0.5f, 0.5f);
			marker.flat(true);
			marker.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.routeguidance_crossing));
			markers.add(marker);
		}
		return markers;
	}

	/** Creates a dark red polyline through the given points. */
	public static PolylineOptions createTrackLine(List<Location> points) {
		// Uses the same width as the route line but a darker red, and sits above it at z-index 3.
		PolylineOptions line = new PolylineOptions();
		line.zIndex(3.0f);
		line.color(Color.argb(200, 85, 0, 0));
		line.width(LayoutUtils.dpToPx(MyApplication.getAppContext(), 12f));
		for (Location point : points) {
			line.add(LocationConverter.locationToLatLng(point));
		}
		return line;
	}
}
