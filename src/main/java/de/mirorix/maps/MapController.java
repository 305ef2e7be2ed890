/*
 * Wraps a GoogleMap so the rest of the app moves the camera, adds shapes and reads the visible
 * area through one object. The map arrives later through attach; several methods check isMapReady,
 * but most map calls dereference the map directly, so attach must come first. Bounds-based moves
 * are sized to the device display rather than the map view, and a three-state animating flag
 * shared with AnimationCallback decides whether following the user's location animates or jumps.
 * As camera listener it snaps fractional zooms for MAP_TYPE_NONE, pulls zoom back into the
 * provider's range and reports zoom changes to the ZoomChangeListener.
 */
package de.mirorix.maps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import de.mirorix.application.AppConfig2;
import de.mirorix.application.MyApplication;
import de.mirorix.fragments.TrackingMode;
import de.mirorix.location.LocationTracker;
import de.mirorix.util.DebugLog;
import de.mirorix.util.LayoutUtils;
import de.mirorix.util.LocationConverter;
import de.mirorix.util.OrientationUtils;

public class MapController implements OnCameraChangeListener {
    private GoogleMap map;
    private Context context;
    private LocationTracker locationSource;
    private ZoomRangeProvider zoomRangeProvider;
    private ZoomChangeListener zoomChangeListener;
    /**
     * Null means the next followLocation animates over 500 ms and sets this true. True means that
     * animation is running, so followLocation returns early. False, set by AnimationCallback,
     * makes followLocation jump with moveCamera. applyTrackingMode(TRACK_N_ROTATE) resets it to
     * null.
     */
    Boolean animating = null;
    /**
     * The initial -1 differs from any map zoom, so the first in-range camera change is reported as
     * a zoom change.
     */
    private float lastZoom = -1;

    public MapController(Context context) {
        DebugLog.debug(getClass(), "Initializing the map");

        // Initializes the Maps SDK so CameraUpdateFactory can be used before any map is attached.
        MapsInitializer.initialize(context.getApplicationContext());
        this.context = context;
    }

    private CameraUpdate newBoundsUpdate(LatLngBounds bounds, int padding) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // The target area is the full display width and 80% of its height, not the map view's
        // size. For example, on a 1080x1920 display the bounds are fitted into 1080x1536 pixels,
        // inset by padding on every side.
        return CameraUpdateFactory.newLatLngBounds(bounds, dm.widthPixels, (int) (dm.heightPixels * 0.8f), padding);
    }

    /**
     * Widens a span under 0.005 degrees to exactly 0.005, keeping it centered. For example,
     * latitudes 47.000 to 47.001 give dLat 0.001, each side moves by 0.0025 - 0.0005 = 0.002, and
     * the result is 46.998 to 47.003. Only the first small axis is widened, with latitude checked
     * first.
     */
    private static LatLngBounds enlargeBounds(LatLngBounds bounds) {
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;

        double dLat = Math.abs(sw.latitude - ne.latitude);
        double dLon = Math.abs(sw.longitude - ne.longitude);

        if (dLat < 0.005) {
            DebugLog.info(MapController.class, "changing zoom for lat");

            sw = new LatLng(sw.latitude - (0.0025 - dLat / 2), sw.longitude);
            ne = new LatLng(ne.latitude + (0.0025 - dLat / 2), ne.longitude);
            bounds = new LatLngBounds(sw, ne);
        } else if (dLon < 0.005) {
            DebugLog.info(MapController.class, "changing zoom for lon");

            sw = new LatLng(sw.latitude, sw.longitude  - (0.0025 - dLon / 2));
            ne = new LatLng(ne.latitude, ne.longitude + (0.0025 - dLon / 2));
            bounds = new LatLngBounds(sw, ne);
        }

        return bounds;
    }

    public LatLng toLatLng(Point point) {
        return getProjection().fromScreenLocation(point);
    }

    public LatLngBounds getProjectionBounds(Projection projection, int padding) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // The four screen corners are pushed outward by padding pixels, and the builder includes
        // all of them, so the result covers a rotated view. The size comes from the display
        // metrics, not the map view.
        LatLng nw = projection.fromScreenLocation(new Point(-padding, -padding));
        LatLng ne = projection.fromScreenLocation(new Point(dm.widthPixels + padding, -padding));
        LatLng sw = projection.fromScreenLocation(new Point(-padding, dm.heightPixels + padding));
        LatLng se = projection.fromScreenLocation(new Point(dm.widthPixels + padding, dm.heightPixels + padding));

        LatLngBounds visibleBounds = new LatLngBounds.Builder().include(nw).include(ne).include(sw).include(se).build();
        return visibleBounds;
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        return map.addMarker(markerOptions);
    }

    public Polygon addPolygon(PolygonOptions opts) {
        // Overrides any caller z-index; polygons at 9 draw beneath polylines at 10.
        opts.zIndex(9);
        return map.addPolygon(opts);
    }

    public Polyline addPolyline(PolylineOptions opts) {
        opts.zIndex(10);
        return map.addPolyline(opts);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions tileOverlayOptions) {
        return map.addTileOverlay(tileOverlayOptions);
    }

    public void animateToBox(double minLat, double minLng, double maxLat, double maxLng) {
        LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));

        map.animateCamera(newBoundsUpdate(bounds, 20));
    }

    /**
     * Keeps the current center but resets bearing and tilt to 0.
     */
    public void animateToZoom(float zoom) {
        map.animateCamera(CameraUpdateFactory.newCameraPosition(
                CameraPosition.builder()
                        .bearing(0)
                        .tilt(0)
                        .zoom(zoom)
                        .target(getCenter())
                        .build()));
    }

    public void followLocation(float rotation, final AnimationFinishCallback callback) {
        // Skips the call while no map is attached or a follow animation is running.
        // setLocationSource must have been called, because locationSource is dereferenced next.
        if (!isMapReady() || (animating!=null && animating)) {
            return;
        }

        Location location = locationSource.getLocation();

        float rot = OrientationUtils.adjustRotation(context, rotation);
        // Without a fix the camera stays on the current center, and only the bearing changes.
        LatLng latLng = (location==null)? getCenter() : LocationConverter.locationToLatLng(location);

        CameraPosition cameraPosition =
                CameraPosition.builder()
                        .bearing(rot)
                        .zoom(getZoom())
                        .target(latLng)
                        .build();

        // stopAnimation runs on both paths, so any camera animation still running is cut off
        // before the new position is applied.
        if (animating==null) {
            animating = true;
            map.stopAnimation();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, new AnimationCallback(this, callback));
        } else {
            map.stopAnimation();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    public void setVerticalPadding(int padding) {
        if (isMapReady()) {
            // Only top and bottom are padded, by the same amount; left and right stay 0.
            map.setPadding(0, padding, 0, padding);
        }
    }

    /**
     * Replaces the info window adapter and the marker and map click listeners. Later calls to
     * setInfoWindowAdapter or setMarkerClickListener override these.
     */
    public void setupMarkerListeners(final Activity activity, final SelectedMarkerProvider selectedMarkerProvider) {
        {
            map.setInfoWindowAdapter(new ActivityInfoWindowAdapter(this, activity));
        }

        // Handler for clicking on a marker
        map.setOnMarkerClickListener(new MarkerClickHandler(this, selectedMarkerProvider));

        // Handler for clicking elsewhere on the map
        map.setOnMapClickListener(new MapClickHandler(this, selectedMarkerProvider));
    }

    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        map.setInfoWindowAdapter(adapter);
    }

    public void setInfoWindowClickListener(
            OnInfoWindowClickListener onInfoWindowClickListener) {
        map.setOnInfoWindowClickListener(onInfoWindowClickListener);
    }

    public void setMapLongClickListener(OnMapLongClickListener listener) {
        map.setOnMapLongClickListener(listener);
    }

    public void setMarkerClickListener(OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(listener);
    }

    public void setMarkerDragListener(OnMarkerDragListener listener) {
        map.setOnMarkerDragListener(listener);
    }

    public void takeSnapshot(SnapshotReadyCallback snapshotReadyCallback) {
        map.snapshot(snapshotReadyCallback);
    }

    /**
     * A null map leaves the controller not ready and skips the setup. Enabling the my-location
     * layer requires the location permission to be granted already. Registering this object as
     * camera listener starts onCameraChange, so the zoom listener and zoom range provider should
     * be set before attach.
     */
    public void attach(GoogleMap map) {
        this.map = map;
        if (isMapReady()) {
            this.map.setMyLocationEnabled(true);

            UiSettings settings = map.getUiSettings();
            {
                settings.setZoomControlsEnabled(false);
                settings.setMyLocationButtonEnabled(false);
                settings.setCompassEnabled(false);
            }
            settings.setMapToolbarEnabled(false);

            this.map.setOnCameraChangeListener(this);

        }
    }

    public void animateToCenter(LatLng center) {
        map.animateCamera(CameraUpdateFactory.newCameraPosition(
                CameraPosition.builder()
                        .bearing(0)
                        .tilt(0)
                        .zoom(getZoom())
                        .target(center)
                        .build()));
    }


    public void moveToLatLngZoom(LatLng location, float zoom) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
    }


    public void animateToLatLngZoom(LatLng location, float zoom, int duration) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom), duration, null);
    }


    public void animateToLatLngTracked(LatLng location, TrackingMode trackingMode) {
        // A tracking mode pans in a fixed 250 ms; otherwise the map's default duration applies.
        if (trackingMode != null && trackingMode.isTracking()) {
            map.animateCamera(CameraUpdateFactory.newLatLng(location), 250, null);
        } else {
            map.animateCamera(CameraUpdateFactory.newLatLng(location));
        }
    }

    public void moveToBounds(LatLngBounds bounds) {
        // Jumps without animation, with 20 px padding.
        map.moveCamera(newBoundsUpdate(bounds, 20));
    }

    /**
     * Animates the camera to the given bounds
     * @param bounds the target bounds
     * @param enlargeTinyBounds whether bounds that are too small get enlarged first
     */
    public void animateToBounds(LatLngBounds bounds, boolean enlargeTinyBounds) {
        if (enlargeTinyBounds) {
            bounds = enlargeBounds(bounds);
        }

        // Animated bounds moves use 40 px padding, double that of moveToBounds.
        map.animateCamera(newBoundsUpdate(bounds, 40));
    }

    /**
     * Updates the UI to the given tracking mode
     *  @param trackingMode
     *            the new tracking mode
     */
    public void applyTrackingMode(final TrackingMode trackingMode) {
        UiSettings uiSettings = map.getUiSettings();

        // A null mode throws when switched on. Modes not listed leave the gestures unchanged.
        switch(trackingMode) {
            case TRACK:
                uiSettings.setAllGesturesEnabled(true);
                break;
            case TRACK_N_ROTATE:
                uiSettings.setAllGesturesEnabled(false);
                // Resetting the flag lets the next followLocation animate again, even after
                // earlier moves jumped.
                animating = null;
                break;
            case NONE:
                uiSettings.setAllGesturesEnabled(true);
                break;
        }
    }

    public void setLocationSource(LocationTracker locationSource) {
        this.locationSource = locationSource;
        // If this is called before attach, the tracker is only stored for getLocation reads, since
        // attach does not hand it to the map.
        if (isMapReady()) {
            map.setLocationSource(locationSource);
        }
    }

    public void setMapType(MapLayer mapLayer) {
        // The layer's source index is passed to the map as its map type.
        map.setMapType(mapLayer.getSourceIndex());
    }

    public void setZoomChangeListener(ZoomChangeListener zoomChangeListener) {
        this.zoomChangeListener = zoomChangeListener;
    }

    public void setZoomRangeProvider(ZoomRangeProvider zoomRangeProvider) {
        this.zoomRangeProvider = zoomRangeProvider;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.map.setMyLocationEnabled(enabled);
    }

    public boolean isMapReady(){
        return map!=null;
    }

    public void setMapTypeById(int id) {
        setMapType(LayoutUtils.findMapLayer(MyApplication.getAppContext(), id));
    }

    public void moveToLatLngZoom15(LatLng location) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f));
    }

    public void animateToBoundsPadded(LatLngBounds bounds) {
        // The widest padding of the bounds helpers, 75 px.
        map.animateCamera(newBoundsUpdate(bounds, 75));
    }

    public void updateTracking(TrackingMode trackingMode) {
        Location location = locationSource.getLocation();

        // TRACK jumps to the fix at zoom 15 only when a fix exists. NONE re-centers with bearing
        // and tilt reset, keeping the current center when there is no fix. Other modes do nothing.
        switch(trackingMode) {
            case TRACK:
                if (location != null) {
                    animateToLatLngDefault(LocationConverter.locationToLatLng(location));
                }
                break;
            case NONE:
                animateToCenter((location==null)? getCenter() : LocationConverter.locationToLatLng(location));
                break;
        }
    }

    public boolean isNormalMapType() {
        int mapType = map.getMapType();
        // True only for MAP_TYPE_NONE; onCameraChange uses this to snap fractional zooms to whole
        // levels.
        return mapType == GoogleMap.MAP_TYPE_NONE;
    }

    public float getZoom(){
        return map.getCameraPosition().zoom;
    }

    public void zoomTo(int z) {
        map.animateCamera(CameraUpdateFactory.zoomTo(z));
    }

    public void animateToLatLngDefault(LatLng location){
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
    }

    public LatLng getCenter(){
        return map.getCameraPosition().target;
    }

    public LatLngBounds getVisibleBounds(int paddingPx) {
        return getProjectionBounds(map.getProjection(), paddingPx);
    }

    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    public ZoomRangeProvider getZoomRangeProvider() {
        return zoomRangeProvider;
    }

    public boolean enforceZoomRange() {
        IntRange zoomRange = zoomRangeProvider.getZoomRange();
        // zoomRangeProvider must be set first. The correction is animated, and the return value
        // tells onCameraChange to skip this event.
        boolean outOfRange = !zoomRange.contains(getZoom());
        if (outOfRange) {
            zoomTo(zoomRange.nearestEdge(getZoom()));
        }
        return outOfRange;
    }

    public void moveToLastLocationOrDefault() {
        Location location = locationSource.getLocation();

        // Go to the default location
        if (!AppConfig2.isStartMapAtUserPosition() || location == null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(AppConfig2.getStartPoint(), AppConfig2.getZoomLevel()));
        } else {
            // Go to the most recent location
            LatLng latLng = LocationConverter.locationToLatLng(location);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }

    public void centerOnLocation() {
        // Turns off the my-location layer first, then jumps to the highest zoom of the range.
        // Without a fix only the zoom changes.
        map.setMyLocationEnabled(false);
        Location location = locationSource.getLocation();

        IntRange zoomRange = zoomRangeProvider.getZoomRange();
        int max = zoomRange.getMax();

        if (location == null) {
            map.moveCamera(CameraUpdateFactory.zoomTo(max));
        } else{
            LatLng latLng = LocationConverter.locationToLatLng(location);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, max));
        }
    }

    public LatLngBounds getDefaultBounds() {
        return getVisibleBounds(0);
    }

    public Projection getProjection() {
        return map.getProjection();
    }

    public int getVisibleWidthPixels() {
        Point nearRight = getProjection().toScreenLocation(getProjection().getVisibleRegion().nearRight);
        Point nearLeft = getProjection().toScreenLocation(getProjection().getVisibleRegion().nearLeft);

        // Pixel distance between the near corners of the visible region, which with tilt is the
        // bottom edge of the screen.
        return nearRight.x - nearLeft.x;
    }

    public float getVisibleWidthMeters() {
        Location nearRight = LocationConverter.toLocation(getProjection().getVisibleRegion().nearRight);
        Location nearLeft = LocationConverter.toLocation(getProjection().getVisibleRegion().nearLeft);

        // Geodesic distance in meters between the same near corners, via Location.distanceTo.
        return nearRight.distanceTo(nearLeft);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The branches are checked in order. A fractional zoom on MAP_TYPE_NONE is rounded, for
        // example 12.4 to 12 and 12.6 to 13, and the resulting camera change runs this again. A
        // new zoom outside the range is corrected without updating lastZoom or notifying. A new
        // in-range zoom is recorded and reported. An unchanged zoom, as after a pan, reports
        // onZoomSteady.
        if (isNormalMapType() && cameraPosition.zoom != Math.ceil(cameraPosition.zoom)) {
            zoomTo(Math.round(cameraPosition.zoom));
        } else if (lastZoom != cameraPosition.zoom && enforceZoomRange()) {
            return;
        } else if (lastZoom != cameraPosition.zoom) {
            lastZoom = cameraPosition.zoom;
            zoomChangeListener.onZoomChanged();
        } else {
            zoomChangeListener.onZoomSteady();
        }
    }
}
