/*
 * Draws a closed outline as a map overlay. prepareDrawing turns the coordinate list into polygon
 * options and a bounding box once, then drops the list. isVisible compares that box with the view,
 * draw adds the polygon to the map and keeps it, and remove takes it off the map again.
 */
package de.mirorix.markers;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import de.mirorix.application.MyApplication;
import de.mirorix.maps.MapController;
import de.mirorix.util.DebugLog;
import de.mirorix.util.LayoutUtils;

import java.util.List;

public class PolygonData extends MapOverlay {

	private Polygon mPolygon;
	private PolygonOptions mPolygonOptions;
	private List<LatLng> mGeometry;

	private LatLngBounds mBounds;

	private int mStrokeColor;
	private Integer mFillColor;

	public PolygonData(String id, int strokeColor, List<LatLng> geometry) {
		super(id);

		mGeometry = geometry;
		mStrokeColor = strokeColor;
		mFillColor = null;
	}

	@Override
	public void draw(MapController map, LatLngBounds bounds) {

		if (mPolygonOptions == null && mGeometry != null) {
			prepareDraw();
		}

		// An outline with no points is never added to the map.
		if (mPolygonOptions != null && !mPolygonOptions.getPoints().isEmpty()) {
			mPolygon = map.addPolygon(mPolygonOptions);
		}
	}

	@Override
	public boolean isVisible(LatLngBounds viewBounds, float zoom) {
		if (mBounds == null) prepareDraw();

		// The two boxes overlap when, on each axis, each box's maximum is at least the other's
		// minimum. For example, a view spanning latitudes 10 to 20 overlaps a shape spanning 18 to
		// 30.
		return viewBounds != null && mBounds != null &&
				viewBounds.northeast.latitude >= mBounds.southwest.latitude &&
				viewBounds.southwest.latitude <= mBounds.northeast.latitude &&
				viewBounds.northeast.longitude >= mBounds.southwest.longitude &&
				viewBounds.southwest.longitude <= mBounds.northeast.longitude;
	}

	@Override
	public void prepareDrawing() {
		if (mPolygonOptions == null && mGeometry != null) {
			mPolygonOptions = new PolygonOptions().strokeColor(mStrokeColor)
					.strokeWidth(LayoutUtils.dpToPx(MyApplication.getAppContext(), 6.0f));
			if (mFillColor != null) {
				mPolygonOptions.fillColor(mFillColor);
			}
			LatLngBounds.Builder bBuilder = new LatLngBounds.Builder();

			for (LatLng latLng : mGeometry) {
				mPolygonOptions.add(latLng);
				bBuilder.include(latLng);
			}

			// This empties the list passed to the constructor. The list is then dropped, so later
			// calls reuse the built options.
			mGeometry.clear();
			mGeometry = null;
			// LatLngBounds.Builder.build throws when no point was included, so mBounds stays null
			// for an empty outline, and isVisible then reports false.
			if (!mPolygonOptions.getPoints().isEmpty()) mBounds = bBuilder.build();
			DebugLog.debug(getClass(), "prepareDraw(): prepared polygonOptions with " + mPolygonOptions.getPoints().size());
		} else {
			DebugLog.debug(getClass(), "prepareDraw(): already prepared polylineOptions with " + mPolygonOptions.getPoints().size());
		}
	}

	@Override
	public void remove() {
		if (mPolygon != null) {
			mPolygon.remove();
			mPolygon = null;
		}
	}
}
