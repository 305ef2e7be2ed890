// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap), written from the app's callers.
// No map is drawn: the stand-in keeps what the app adds (markers, lines, polygons, tile overlays, camera),
// does the camera math, feeds the my-location layer from the app's LocationSource and calls the app's
// listeners. The perform* methods let a test or device stand-in play the user's taps.
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapObjectHost;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        /** A whole custom info window, or null to use the default frame around getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The contents for the default frame, or null for the default title/snippet contents. */
        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** true if the listener consumed the click (no default centring and info window). */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    /**
     * In this stub the zoom range is fixed at 2 to 21 for every map type and place; in the library
     * the maximum zoom depends on the map type and the location, and the minimum can differ
     * between devices and map sizes.
     */
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final SupportMapFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Host host = new Host();
    private int nextId;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private final UiSettings uiSettings = new UiSettings();
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;

    private boolean cameraChangePending;
    private CancelableCallback runningAnimation;
    private Runnable animationEnd;

    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private LocationSource activeSource;
    private boolean resumed;
    private Location myLocation;
    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            };

    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    // ---- content ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, "m" + (nextId++), options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(host, "pl" + (nextId++), options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(host, "pg" + (nextId++), options);
        polygons.add(polygon);
        return polygon;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        if (options.getTileProvider() == null) {
            throw new IllegalArgumentException("TileOverlayOptions needs a tile provider");
        }
        TileOverlay overlay = new TileOverlay(host, "to" + (nextId++), options);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, line, polygon and tile overlay. */
    public void clear() {
        hideInfoWindow();
        for (TileOverlay overlay : new ArrayList<TileOverlay>(tileOverlays)) {
            overlay.clearTileCache();
        }
        markers.clear();
        polylines.clear();
        polygons.clear();
        tileOverlays.clear();
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(update.applyTo(this, camera));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    /**
     * The camera takes its new position at once; the "animation" ends on the next turn of the main
     * loop, when callback.onFinish runs, unless another camera change or stopAnimation cancels it.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // durationMs is never read in this stub, while in the library it sets how long the camera
        // takes to move through its intermediate positions.
        cancelAnimation();
        setCamera(update.applyTo(this, camera));
        runningAnimation = callback;
        animationEnd = new Runnable() {
            @Override
            public void run() {
                if (animationEnd == this) {
                    animationEnd = null;
                    runningAnimation = null;
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        };
        handler.post(animationEnd);
    }

    public void stopAnimation() {
        cancelAnimation();
    }

    private void cancelAnimation() {
        if (animationEnd != null) {
            handler.removeCallbacks(animationEnd);
            animationEnd = null;
            CancelableCallback callback = runningAnimation;
            runningAnimation = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        if (!cameraChangePending) {
            cameraChangePending = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cameraChangePending = false;
                    if (onCameraChangeListener != null) {
                        onCameraChangeListener.onCameraChange(camera);
                    }
                }
            });
        }
    }

    public Projection getProjection() {
        return new Projection(camera, getViewWidth(), getViewHeight(), paddingLeft, paddingTop, paddingRight,
                paddingBottom, getDensity());
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    // ---- type, controls, my location ----

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // This stub turns the layer on without any permission check; the library throws
        // SecurityException when the app holds neither the fine nor the coarse location
        // permission.
        myLocationEnabled = enabled;
        updateLocationSource();
    }

    /** null returns the my-location layer to the built-in provider, which the stand-in does not have. */
    public void setLocationSource(LocationSource source) {
        locationSource = source;
        updateLocationSource();
    }

    /** The last fix the location source gave the my-location layer, or null. */
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    /** The source runs while my-location is on and the map's fragment is resumed. */
    private void updateLocationSource() {
        LocationSource wanted = (myLocationEnabled && resumed) ? locationSource : null;
        if (activeSource != null && activeSource != wanted) {
            LocationSource old = activeSource;
            activeSource = null;
            old.deactivate();
        }
        if (wanted != null && activeSource == null) {
            activeSource = wanted;
            wanted.activate(myLocationListener);
        }
    }

    void onResume() {
        resumed = true;
        updateLocationSource();
    }

    void onPause() {
        resumed = false;
        updateLocationSource();
    }

    void onViewDestroyed() {
        hideInfoWindow();
    }

    /**
     * Paints the map (tiles of the tile overlays, polygons, lines, markers, then the info window) on
     * a background thread and hands the picture to the callback on the main thread.
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        final SnapshotRenderer renderer = new SnapshotRenderer(fragment.getContext(), getProjection(), tileOverlays,
                polygons, polylines, markers);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = renderer.render();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        View view = fragment.getView();
                        if (view != null && view.getWidth() > 0) {
                            view.draw(new Canvas(bitmap));
                        }
                        callback.onSnapshotReady(bitmap);
                    }
                });
            }
        }, "map-snapshot");
        thread.setDaemon(true);
        thread.start();
    }

    // ---- listeners ----

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    // ---- what the app added, and the user's gestures (for tests and the device stand-in) ----

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<Polygon>(polygons);
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<TileOverlay>(tileOverlays);
    }

    /** The marker whose info window is showing, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** A tap on the map away from markers: closes the info window and tells the map click listener. */
    public void performMapClick(LatLng point) {
        hideInfoWindow();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    public void performMapLongClick(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }

    /** A tap on a marker: the listener may consume it; otherwise the map centres on it and shows its info window. */
    public void performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A long press on a draggable marker and a drag to the given point. */
    public void performMarkerDrag(Marker marker, LatLng to) {
        if (!marker.isDraggable()) {
            return;
        }
        hideInfoWindow();
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    // ---- info window ----

    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View window = null;
        Context context = fragment.getContext();
        if (context == null) {
            infoWindowMarker = marker;
            return;
        }
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    window = frame(context, contents);
                }
            }
        }
        if (window == null) {
            if (marker.getTitle() == null) {
                return;
            }
            window = frame(context, defaultContents(context, marker));
        }
        infoWindowMarker = marker;
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performInfoWindowClick(marker);
            }
        });
        // The library draws an info window as a static image, so views inside it get no taps of
        // their own; this stub adds the view itself to the fragment's FrameLayout, where it stays
        // live. When the root is not a FrameLayout nothing appears on screen, though
        // infoWindowMarker is still set.
        View root = fragment.getView();
        if (root instanceof FrameLayout) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            Point p = getProjection().toScreenLocation(marker.getPosition());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = Math.max(0, p.x - window.getMeasuredWidth() / 2);
            lp.topMargin = Math.max(0, p.y - window.getMeasuredHeight() - (int) (40 * getDensity()));
            ((FrameLayout) root).addView(window, lp);
            infoWindowView = window;
        }
    }

    private static View frame(Context context, View contents) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.WHITE);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        frame.setPadding(pad, pad, pad, pad);
        if (contents.getParent() instanceof ViewGroup) {
            ((ViewGroup) contents.getParent()).removeView(contents);
        }
        frame.addView(contents);
        return frame;
    }

    private static View defaultContents(Context context, Marker marker) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(marker.getTitle());
        title.setTextColor(Color.BLACK);
        layout.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            layout.addView(snippet);
        }
        return layout;
    }

    private void hideInfoWindow() {
        infoWindowMarker = null;
        if (infoWindowView != null) {
            if (infoWindowView.getParent() instanceof ViewGroup) {
                ((ViewGroup) infoWindowView.getParent()).removeView(infoWindowView);
            }
            infoWindowView = null;
        }
    }

    private void removeObject(Object mapObject) {
        if (mapObject instanceof Marker) {
            if (mapObject.equals(infoWindowMarker)) {
                hideInfoWindow();
            }
            markers.remove(mapObject);
        } else if (mapObject instanceof Polyline) {
            polylines.remove(mapObject);
        } else if (mapObject instanceof Polygon) {
            polygons.remove(mapObject);
        } else if (mapObject instanceof TileOverlay) {
            tileOverlays.remove(mapObject);
        }
    }

    private final class Host implements MapObjectHost {
        @Override
        public void onRemoved(Object mapObject) {
            removeObject(mapObject);
        }

        @Override
        public void onShowInfoWindow(Marker marker) {
            showInfoWindow(marker);
        }

        @Override
        public void onHideInfoWindow(Marker marker) {
            if (marker.equals(infoWindowMarker)) {
                hideInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker.equals(infoWindowMarker);
        }
    }

    // ---- size ----

    float getDensity() {
        return displayMetrics().density;
    }

    private DisplayMetrics displayMetrics() {
        Context context = fragment.getContext();
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    int getViewWidth() {
        View view = fragment.getView();
        return view != null && view.getWidth() > 0 ? view.getWidth() : displayMetrics().widthPixels;
    }

    int getViewHeight() {
        View view = fragment.getView();
        return view != null && view.getHeight() > 0 ? view.getHeight() : displayMetrics().heightPixels;
    }

    int getPaddedWidth() {
        return Math.max(0, getViewWidth() - paddingLeft - paddingRight);
    }

    int getPaddedHeight() {
        return Math.max(0, getViewHeight() - paddingTop - paddingBottom);
    }
}
