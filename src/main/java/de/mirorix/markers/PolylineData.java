/*
 * Draws a line decoded from a geometry string as a map overlay. prepareDrawing parses the string
 * once into polyline options and a bounding box. isVisible compares that box with the view, draw
 * adds the line to the map, and remove takes it off the map.
 */
package de.mirorix.markers;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.application.MyApplication;
import de.mirorix.maps.MapController;
import de.mirorix.util.DebugLog;
import de.mirorix.util.GeoUtils;
import de.mirorix.util.LayoutUtils;

import java.util.List;

public class PolylineData extends MapOverlay {

	private Polyline polyline;
	private PolylineOptions polylineOptions;

	private String geometryId;
	private int color;
	private int variant;
	private LatLngBounds bounds;

	public PolylineData(String id, int color, String geometryId, int variant) {
		super(id);
		this.geometryId = geometryId;
		this.color = color;
		this.variant = variant;
	}

	@Override
	public void draw(MapController map, LatLngBounds bounds) {

		if (polylineOptions == null) {
			prepareDraw();
		}

		// The returned handle is kept so that remove can take this line off the map.
		polyline = map.addPolyline(polylineOptions);
	}

	@Override
	public boolean isVisible(LatLngBounds viewBounds, float zoom) {
		if (bounds == null) prepareDraw();

		// The line and the view overlap when, on each axis, each box's maximum is at least the
		// other's minimum.
		return viewBounds != null && bounds != null &&
				viewBounds.northeast.latitude >= bounds.southwest.latitude &&
				viewBounds.southwest.latitude <= bounds.northeast.latitude &&
				viewBounds.northeast.longitude >= bounds.southwest.longitude &&
				viewBounds.southwest.longitude <= bounds.northeast.longitude;
	}

	@Override
	public void prepareDrawing() {
		if (polylineOptions == null) {
			polylineOptions = new PolylineOptions().color(color)
					.width(LayoutUtils.dpToPx(MyApplication.getAppContext(), 6.0f)).zIndex(1.5f);

			List<LatLng> positions;
			// A variant of -1 parses every point; any other value uses GeoUtils' sampled parsing
			// with that variant.
			if (variant != -1) {
				positions = GeoUtils.parseLatLngSampled(geometryId, variant);
			} else {
				positions = GeoUtils.parseLatLngs(geometryId);
			}

			LatLngBounds.Builder bBuilder = new LatLngBounds.Builder();

			for (LatLng latLng : positions) {
				polylineOptions.add(latLng);
				bBuilder.include(latLng);
			}

			bounds = bBuilder.build();
			// The string is dropped once parsed, so the options hold the only copy of the points.
			geometryId = null;

			DebugLog.debug(getClass(), "prepareDraw(): prepared polylineOptions with " + polylineOptions.getPoints().size());
		} else {
			DebugLog.debug(getClass(), "prepareDraw(): already prepared polylineOptions with " + polylineOptions.getPoints().size());
		}
	}

	@Override
	public void remove() {
		if (polyline != null) {
			polyline.remove();
			polyline = null;
		}
	}
}
