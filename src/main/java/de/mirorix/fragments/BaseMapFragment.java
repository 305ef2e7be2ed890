/*
 * Runs the map screen: it hosts a Google Maps SupportMapFragment as a child and lays buttons, an
 * info bar, a scale bar, a logo and content panels over it. onAttach creates the MapController and
 * MarkerManager and takes the host context as the TrackingListener. onCreate picks the layer
 * initializer from the arguments and builds the orientation tracker and connectivity monitor.
 * onCreateView binds the views, and onResume attaches the GoogleMap and registers location, layer
 * and info-window handling, while onPause and onStop undo part of it. The tracking mode decides
 * which location and orientation listeners are registered and which button images are shown.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;
import de.mirorix.images.MarkerIcons;
import de.mirorix.location.CoordinateFormatter;
import de.mirorix.location.LocationObserver;
import de.mirorix.location.LocationTracker;
import de.mirorix.maps.ActivityLayerFilter;
import de.mirorix.maps.AnimationFinishCallback;
import de.mirorix.maps.AvalancheLayerManager;
import de.mirorix.maps.CategoryLayerFilter;
import de.mirorix.maps.CompassLayer;
import de.mirorix.maps.InfoWindowClickHandler;
import de.mirorix.maps.LayerNameFilter;
import de.mirorix.maps.MapController;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.MapLayerGroup;
import de.mirorix.maps.MapLayerInitializer;
import de.mirorix.maps.MapLayerManager;
import de.mirorix.maps.MapSelectionListView;
import de.mirorix.maps.MarkerAction;
import de.mirorix.maps.MarkerActionsProvider;
import de.mirorix.maps.OoiItemFilter;
import de.mirorix.maps.OoiLayerInfo;
import de.mirorix.markers.MarkerManager;
import de.mirorix.objects.Category;
import de.mirorix.routing.RouteStatistics;
import de.mirorix.saveoffline.TileCoordinates;
import de.mirorix.saveoffline.TileKey;
import de.mirorix.tiles.OfflineTileProvider;
import de.mirorix.tiles.TileOverlayCreator;
import de.mirorix.tiles.TileOverlayWrapper;
import de.mirorix.util.ConnectivityListener;
import de.mirorix.util.ConnectivityMonitor;
import de.mirorix.util.DebugLog;
import de.mirorix.util.LocationConverter;
import de.mirorix.util.NetworkUtils;
import de.mirorix.util.OrientationUtils;
import de.mirorix.views.MarkerInfoWindowAdapter;

import com.app.orientation.OrientationListener;
import com.app.orientation.OrientationTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link BaseFragment} subclass that encapsulates an inner Fragment of type
 * SupportMapFragment.
 */
public class BaseMapFragment extends BaseFragment
        implements
        OrientationListener,
        InfoWindowAdapter,
        LocationObserver, MarkerActionsProvider {
    /**
     * Hidden in TRACK and NONE; shown only from the animation callback in onOrientation while in
     * TRACK_N_ROTATE.
     */
    ImageView locationCourseView;
    private ImageView locationButton;
    private ImageView additionalButton;
    private ImageView mapLogoView;
    private ImageView mapScaleImage;
    private ImageView fullscreenButton;
    private ImageView compassButton;
    private ImageView layerButton;
    /**
     * Created lazily by getInfoWindowAdapter, because it needs the attached activity.
     */
    private MarkerInfoWindowAdapter infoWindowAdapter;
    /**
     * Created in onAttach, so it already exists when onCreate hands it to the
     * AvalancheLayerManager.
     */
    MarkerManager markerManager;
    /**
     * Chosen from the arguments in onCreate, and only when there is no saved state. It is handed
     * to the layer manager in onResume and in setLayerInitializer.
     */
    private MapLayerInitializer layerInitializer;
    private OrientationTracker orientationTracker;
    /**
     * Created in onAttach without a map. onResume attaches the GoogleMap later, and most map work
     * checks isMapReady first.
     */
    MapController mapController;
    /**
     * The MapLayerManager singleton, so the current layer group is shared with every other user of
     * that instance.
     */
    MapLayerManager layerManager;
    private AvalancheLayerManager avalancheLayerManager;
    private RelativeLayout infoBar;
    private TextView leftInfoView;
    private TextView centerInfoView;
    private TextView rightInfoView;
    private TextView mapScaleView;
    /**
     * Read from the "offline_mode" argument in onCreateView. It is false when there are no
     * arguments or the key is missing.
     */
    boolean offlineMode;

    private ConnectivityMonitor connectivityMonitor;
    /**
     * Reset only in onCreate, so the slow-network dialog appears at most once for each fragment
     * instance.
     */
    private boolean slowNetworkWarningShown;

    /**
     * NONE unless the "tracking_mode" argument names another constant. enableGpsTracking drops it
     * back to NONE when GPS listening fails.
     */
    TrackingMode trackingMode;

    private TextView locationDegreesView;
    /**
     * The hosting context cast in onAttach. It is told about rotation, fullscreen changes (through
     * setTrackingEnabled) and route clearing.
     */
    private TrackingListener trackingListener;

    private boolean fullscreen = false;

    /**
     * Overlays that updateLayers has added to the map. onPause empties the list and updateLayers
     * rebuilds it on the next resume.
     */
    private List<TileOverlayWrapper> tileOverlays;

    /**
     * Set when onResume cannot obtain a GoogleMap. The fragment's view then holds only the install
     * message.
     */
    private boolean googleMapsMissing = false;
    /**
     * Makes sure the starting camera, taken from the arguments or the last location, is applied on
     * one resume only. A resume in ROUTE_GUIDANCE does not use it up.
     */
    private boolean initialCameraApplied = false;

    /**
     * Zeigt eine Warnung bei langsamer Netzwerkverbindung.
     */
    final void showSlowNetworkWarning() {
        // The dialog is offered only while the preference allows it and it has not yet been shown
        // by this instance.
        if (Services.getMapPreferences().isBadNetworkMessageVisible() && !slowNetworkWarningShown) {
            if (Services.getMapPreferences().isBadNetworkMessageVisible()) {
                AlertDialogFragment.builder()
                        .setTitleId(R.string.Langsame_Netzwerkverbindung)
                        .setMessageId(R.string.Es_werden_Kartendaten_aus_dem_Web_nachgeladen_)
                        .setShowCheckbox(true)
                        .setCheckboxTextId(R.string.Diesen_Hinweis_nicht_mehr_zeigen)
                        .setPositiveButtonId(R.string.Ja)
                        .setNegativeButtonId(R.string.Nein)
                        .setFullscreen(true)
                        .build()
                        .setListener(new DialogActionListener() {
                            @Override
                            public boolean onDialogAction(int requestCode,
                                                          DialogAction action, Intent data) {
                                // Either choice can turn the message off. The positive button
                                // always does, and a ticked checkbox does so whichever button was
                                // pressed.
                                if (action == DialogAction.POSITIVE) {
                                    Services.getMapPreferences().setBadNetworkMessageVisible(false);
                                }
                                boolean value = ItemSelectionIntents.getCheckboxResult(data);
                                handleWarningCheckbox(value);
                                return true;
                            }
                        }).showForFragment(0, BaseMapFragment.this);
                // The flag is set as soon as the dialog is shown, before the user answers, so a
                // second bad-connection callback cannot stack another dialog.
                slowNetworkWarningShown = true;
            }
        }
    }

    /**
     * Rebuilds the content panel when the winter state of the current layer group no longer
     * matches the panel. For example, when the group is a winter layer, the panel holds summer
     * content and the config has a winter category difference, the old panel's drawer is hidden,
     * its tasks are cancelled and it is removed before a winter panel is shown.
     */
    private void updateContentPanel() {
        MapContentPanelFragment fragment = (MapContentPanelFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_content_panel_fragment_container);
        boolean showOverlayContent = layerManager.getCurrentGroup().isWinterLayer();
        boolean recreateFragment = fragment != null
                && AppConfig2.hasWinterCategoryDiff()
                && showOverlayContent != fragment.isWinterContent();
        if (fragment != null && recreateFragment) {
            fragment.hideDrawer();
            fragment.cancelTasks();
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
        // A panel is added when none exists or the old one was just removed, unless the
        // "hide_content_panel" argument is true.
        if (fragment == null || recreateFragment) {
            boolean hidePanel = getArguments() != null
                    && getArguments().getBoolean("hide_content_panel", false);
            if (!hidePanel) {
                MapContentPanelFragment.show(this, showOverlayContent);
            }
        }
    }

    /**
     * Removes every overlay from the map and empties the list, so a second call does nothing.
     */
    private void clearTileOverlays() {
        for (TileOverlayWrapper tileOverlay : tileOverlays) {
            tileOverlay.remove();
        }
        tileOverlays.clear();
    }

    /**
     * Zeigt den Dialog zur Auswahl der Kartenebenen.
     */
    final void showMapTypeDialog() {
        // The dialog starts from the current layer group, and its result goes to
        // handleLayerSelection.
        new MapTypeDialog().setMapType(layerManager.getCurrentGroup())
                .setListener(new MapTypeListener() {

                    @Override
                    public void onMapTypeSelected(MapSelectionListView lv) {
                        handleLayerSelection(lv);
                    }
                }).showDialog(getChildFragmentManager());
    }

    /**
     * Aktualisiert das Logo der Karte (je nach der Kartenebene).
     */
    final void updateMapLogo() {
        // Nothing happens until a GoogleMap is attached.
        if (mapController.isMapReady()) {
            // At zoom 6 or less the world-scale logo is used. Above that, only groups with OSM
            // content change the logo, and otherwise the logo set by updateLayers stays.
            if (mapController.getZoom() <= 6) {
                mapLogoView
                        .setBackgroundResource(R.drawable.img_logo_naturalearth);
            } else {
                MapLayerGroup layerGroup = layerManager.getCurrentGroup();
                MapLayer curMapLayer = layerGroup.getLayerType();
                DebugLog.verbose(getClass(), "containsOSMContent=" + layerGroup.containsOsmContent());
                if (layerGroup.containsOsmContent()) {
                    int logoResId = getMapLogoResId(layerGroup, curMapLayer);
                    mapLogoView.setBackgroundResource(logoResId);
                }
            }
        }
    }

    /**
     * The logo depends on the map centre and zoom, so it follows every camera change.
     */
    void onMapViewChanged() {
        updateMapLogo();
    }

    /**
     * Needs the laid-out scale image, so onResume posts it and zoom changes repeat it.
     */
    void refreshMapContent() {
        updateScaleText();
    }

    /**
     * Depends on the scale image's laid-out width, which is 0 before layout and then gives "0 m".
     */
    final void updateScaleText() {
        float visibleWidthMeters = mapController.getVisibleWidthMeters();
        int visibleWidthPixels = mapController.getVisibleWidthPixels();
        // This is the scale length in metres: the scale image's width divided by the visible map
        // width in pixels, times the visible width in metres. For example, 100 px of 1000 px over
        // 200000 m give 0.1 × 200000 = 20000.
        long curScale = Math.round((mapScaleImage.getWidth() / (double) visibleWidthPixels)
                * visibleWidthMeters);
        String scaleText;
        // Values above 10000 m are shown in whole kilometres by integer division, so 20000 gives
        // "20 km" and 15600 gives "15 km". A value of exactly 10000 stays "10000 m".
        if (curScale > 10000) {
            scaleText = Long.toString(curScale / 1000).concat(" km");
        } else {
            scaleText = Long.toString(curScale).concat(" m");
        }
        mapScaleView.setText(scaleText);
    }

    /**
     * The profile is found by the "elevationprofile" tag that showElevationProfile gives it.
     */
    final boolean isElevationProfileShown() {
        return getChildFragmentManager().findFragmentByTag("elevationprofile") != null;
    }

    final void hideElevationProfile() {
        if (isElevationProfileShown()) {
            FragmentManager manager = getChildFragmentManager();
            // The removal is committed asynchronously, so until the transaction runs
            // findFragmentByTag can still return the profile.
            manager.beginTransaction().remove(manager.findFragmentByTag("elevationprofile")).commit();
        }
    }

    /**
     * The shared LocationTracker instance. Every location listener registration in this class goes
     * through it.
     */
    private static LocationTracker locationTracker() {
        return LocationTracker.getInstance();
    }

    protected MarkerInfoWindowAdapter getInfoWindowAdapter() {
        if (infoWindowAdapter == null) {
            infoWindowAdapter = new MarkerInfoWindowAdapter(getActivity());
        }
        return infoWindowAdapter;
    }

    /**
     * Blendet die Steuerelemente der Karte aus.
     */
    protected void hideMapControls() {
        // When toggleCompassOverlay opens the overlay it calls this while the flag is still false,
        // so the two methods do not call each other in a loop.
        if (compassOverlayShown) {
            toggleCompassOverlay();
        }
        compassButton.setVisibility(View.GONE);
        fullscreenButton.setVisibility(View.GONE);
        locationButton.setVisibility(View.GONE);
        layerButton.setVisibility(View.GONE);
        // Goes with the 85 used by showMapControls and by onResume when the location button is
        // visible.
        getMapController().setVerticalPadding(25);
        // The tag records that the additional button was visible, so showMapControls brings back
        // only a button that was showing before.
        if (additionalButton.getVisibility() == View.VISIBLE) {
            additionalButton.setTag(true);
            additionalButton.setVisibility(View.GONE);
        }
    }

    protected void showMapControls() {
        compassButton.setVisibility(View.VISIBLE);
        fullscreenButton.setVisibility(View.VISIBLE);
        locationButton.setVisibility(View.VISIBLE);
        layerButton.setVisibility(View.VISIBLE);
        getMapController()
                .setVerticalPadding(85);
        // Only a button tagged by hideMapControls is shown again. showRouteProfileButton clears
        // the tag when it shows the button itself.
        if (additionalButton.getTag() != null) {
            additionalButton.setTag(null);
            additionalButton.setVisibility(View.VISIBLE);
        }
        // The coordinate text is rebuilt from the current fix, or cleared when there is no fix
        // yet.
        Location location = currentLocation();
        if (location != null) {
            updateLocationDisplay(location);
        } else {
            locationDegreesView.setText("");
        }
    }

    private int getMapLogoResId(MapLayerGroup layerGroup,
                                MapLayer curMapLayer) {
        int logoResId = R.drawable.img_logo_openstreetmap;
        // Below the overlay layer's minimum zoom the OSM logo is kept. At or above it, the offline
        // tile under the map centre, at the zoom rounded to an integer, picks the logo. A
        // transparent (combined) tile gives the topo-plus-OSM logo, and a topo-only tile gives the
        // topo logo.
        if (mapController.getZoom() >= layerGroup.getZoomRange().getMin()) {
            int onlyTopoLogoResId = R.drawable.img_logo_outdooractive;
            int topoAndOsmLogoResId = R.drawable.img_logo_outdooractive_osm;
            // The Swisstopo layer has its own pair of logos, and every other layer uses the
            // default pair.
            if (curMapLayer == MapLayer.SWISSTOPO) {
                onlyTopoLogoResId = R.drawable.img_logo_swisstopo;
                topoAndOsmLogoResId = R.drawable.img_logo_openstreetmap_swisstopo;
            }
            LatLng center = mapController.getCenter();
            // The float zoom is rounded to the nearest tile level, so 13.6 looks up the tile at
            // level 14.
            TileKey tiles = TileCoordinates.fromLatLon(center.latitude, center.longitude,
                    Math.round(mapController.getZoom()));
            OfflineTileProvider offlineTileProvider = layerGroup.getTileLayerManager();
            // Without an offline provider, or when the tile is neither transparent nor servable,
            // the OSM logo stays.
            if (offlineTileProvider != null) {
                if (offlineTileProvider
                        .isTransparentTile(tiles.tileX, tiles.tileY, tiles.zoom)) {
                    logoResId = topoAndOsmLogoResId;
                } else if (offlineTileProvider
                        .canServeTile(tiles.tileX, tiles.tileY, tiles.zoom)) {
                    logoResId = onlyTopoLogoResId;
                }
            }
        }
        return logoResId;
    }

    /**
     * Null until the tracker has a fix. Callers check for this before using the result.
     */
    protected Location currentLocation() {
        return locationTracker().getLocation();
    }

    private boolean compassOverlayShown = false;

    /**
     * Whether the compass overlay is shown.
     */
    public boolean isRotationActive() {
        return compassOverlayShown;
    }

    /**
     * Opens the compass overlay, or closes it while it is shown.
     */
    public void resetRotation() {
        toggleCompassOverlay();
    }

    /**
     * Opening hides the controls, starts a CompassLayer with the current location, applies the
     * device orientation and adds the layer's view last in the root. Closing restores the controls
     * and sensor-driven orientation and removes the root's last child. This only removes the
     * overlay while nothing has been added to the root after it.
     */
    private void toggleCompassOverlay() {
        ViewGroup root = (ViewGroup) getView();
        if (!compassOverlayShown) {

            hideMapControls();
            CompassLayer cl = new CompassLayer(getActivity(), orientationTracker).start();
            cl.setLocation(currentLocation());
            OrientationUtils.applyOrientation(getActivity());
            // A tap on the overlay confirms and closes it.
            cl.getView().setOnClickListener(new CompassResetClickListener(this, cl));
            root.addView(cl.getView());
        } else {
            showMapControls();
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            root.removeViewAt(root.getChildCount() - 1);
        }
        // The flag changes only after the views have changed, and the tracking listener receives
        // the new state.
        compassOverlayShown = !compassOverlayShown;
        trackingListener.setRotationEnabled(compassOverlayShown);
    }

    /**
     * Shows a short toast when GPS is off and returns the GPS state either way.
     */
    protected boolean checkGpsAvailable() {
        boolean isGpsOn = locationTracker().isGpsEnabled();
        if (!isGpsOn) {
            Toast.makeText(getActivity(), R.string.GPS_nicht_verfuegbar,
                    Toast.LENGTH_SHORT).show();
        }
        return isGpsOn;
    }

    /**
     * A null selection, from a dialog closed without a list, also triggers a rebuild. Otherwise
     * the rebuild runs only when the selection differs from the current group, and it ends by
     * clearing the route.
     */
    private void handleLayerSelection(MapSelectionListView selection) {
        if (selection == null || selection.hasSelectionChanged(layerManager.getCurrentGroup())) {
            // Menu wurde geöffnet und dann einfach verlassen oder bestätigt
            // Map-Typ mit OK bestätigt
            updateLayers();
            updateContentPanel();
            trackingListener.clearRoute();
        }
    }

    /**
     * Does nothing until the map is ready. Otherwise it sets the map type and logo from the
     * current group's layer, then replaces all tile overlays with the group's selected ones in
     * list order, skipping null creators.
     */
    public void updateLayers() {
        if (mapController.isMapReady()) {
            MapLayerGroup baseLayer = layerManager.getCurrentGroup();
            MapLayer curMapLayer = baseLayer.getLayerType();

            mapController.setMapType(curMapLayer);
            mapLogoView.setBackgroundResource(curMapLayer.getLogoResId());

            // Old overlays are removed first, so repeated calls from onResume and from layer
            // selection do not stack overlays.
            clearTileOverlays();
            List<TileOverlayCreator> tileOverlayCreators = baseLayer
                    .getSelectedOverlays();

            for (int i = 0; i < tileOverlayCreators.size(); i++) {
                TileOverlayCreator tileOverlayCreator = tileOverlayCreators
                        .get(i);
                if (tileOverlayCreator != null) {
                    tileOverlays.add(tileOverlayCreator.addToMap(mapController));
                }
            }
            // The zoom range follows the layer group, so the zoom is brought back into it.
            mapController.enforceZoomRange();
        }

    }

    /**
     * A ticked "do not show again" checkbox turns the slow-network message off for good.
     */
    private void handleWarningCheckbox(boolean value) {
        if (value) {
            Services.getMapPreferences().setBadNetworkMessageVisible(false);
        }
    }

    /**
     * Shows nothing when the route has no legs. Otherwise it replaces whatever is in the
     * additional container with a tagged profile for the route, and it returns whether the profile
     * was shown.
     */
    private boolean showElevationProfile(RouteStatistics route) {
        boolean routeOk = route.hasLegs();
        if (routeOk) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.additionalFragmentContainer,
                            ElevationProfileFragment.newInstance(
                                    route.getDescription(), route.getTotalDistance(),
                                    route.getLocations(), false),
                            "elevationprofile").commit();
        }
        return routeOk;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Entering fullscreen sets the window flag and switches to the shrink icon. Leaving is refused
     * while the elevation profile is shown in landscape, and then the flag and the listener stay
     * unchanged. The tracking listener receives the new fullscreen state through
     * setTrackingEnabled.
     */
    public void toggleFullscreen() {

        Activity activity = getActivity();
        if (!fullscreen) {
            fullscreenButton.setBackgroundResource(R.drawable.btn_kleiner);
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (isElevationProfileShown()) {
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return;
                }
            }
            fullscreenButton.setBackgroundResource(R.drawable.btn_groesser);
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        fullscreen = !fullscreen;

        trackingListener.setTrackingEnabled(fullscreen);
    }

    /**
     * The map controller gets the mode first, and then the buttons and listeners are set up for
     * that mode.
     */
    void updateTrackingMode() {
        mapController.applyTrackingMode(trackingMode);

        // In TRACK the orientation listener stays registered, but onOrientation ignores it outside
        // TRACK_N_ROTATE. Other modes, such as ROUTE_GUIDANCE, only pass the mode to the map
        // controller.
        switch (trackingMode) {
            case TRACK:
                locationCourseView.setVisibility(View.GONE);
                locationButton.setBackgroundResource(R.drawable.btn_ort_act);
                enableGpsTracking();
                break;
            // The course view is left as it is here. It is shown once a rotation animation
            // finishes in onOrientation.
            case TRACK_N_ROTATE:
                locationButton
                        .setBackgroundResource(R.drawable.btn_ort_richtung);
                orientationTracker.addOrientationListener(this);
                enableGpsTracking();
                break;
            case NONE:
                orientationTracker.removeOrientationListener(this);
                // NONE removes the orientation and fine GPS listeners. The coarse listener from
                // onResume stays until onStop.
                locationTracker().removeFineListener(this);
                locationCourseView.setVisibility(View.GONE);
                locationButton.setBackgroundResource(R.drawable.btn_ort_inact);
                break;
            default:
                break;
        }
    }

    private void updateLocationDisplay(Location location) {
        if (location != null) {
            String displayValue = CoordinateFormatter.formatLocation(location);
            locationDegreesView.setText(displayValue);
        }
    }

    /**
     * The listener is removed before it is added, so calling this again does not register it
     * twice. If adding fails, the mode falls back to NONE and updateTrackingMode runs once more;
     * its NONE branch does not call this method again.
     */
    private void enableGpsTracking() {
        locationTracker().removeFineListener(this);
        if (!locationTracker().addFineListener(this)) {
            Toast.makeText(getActivity(),
                    R.string.GPS_nicht_verfuegbar, Toast.LENGTH_SHORT).show();
            trackingMode = TrackingMode.NONE;
            updateTrackingMode();
        }
    }

    /**
     * Works only for a route with legs and while the view exists. A click either hides the profile
     * and leaves fullscreen, or shows the profile and enters fullscreen. A profile that is already
     * shown is replaced with this route's profile.
     */
    public void showRouteProfileButton(final RouteStatistics route) {
        if (route.hasLegs() && getView() != null) {
            additionalButton.setTag(null);
            additionalButton.setVisibility(View.VISIBLE);
            additionalButton
                    .setBackgroundResource(R.drawable.btn_hoehenprofil);
            additionalButton
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (isElevationProfileShown()) {
                                hideElevationProfile();
                                if (isFullscreen()) {
                                    toggleFullscreen();
                                }
                            } else if (showElevationProfile(route)
                                    && !isFullscreen()) {
                                toggleFullscreen();
                            }
                        }
                    });
            if (isElevationProfileShown()) {
                showElevationProfile(route);
            }
        }
    }

    /**
     * The height of the coordinate view's parent. It is 0 before layout.
     */
    protected int getInfoBarHeight() {
        return ((View) locationDegreesView.getParent()).getHeight();
    }

    /**
     * A bar that is GONE is shown again, and an INVISIBLE bar is left as it is.
     */
    public void setInfoBarText(String left, String center, String right) {
        leftInfoView.setText(left);
        centerInfoView.setText(center);
        rightInfoView.setText(right);
        if (infoBar.getVisibility() == View.GONE) {
            infoBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideInfoBar() {
        if (infoBar.getVisibility() == View.VISIBLE) {
            infoBar.setVisibility(View.GONE);
        }
    }

    protected View getMapLogoView() {
        return mapLogoView;
    }

    public MapController getMapController() {
        return mapController;
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    /**
     * Builds a new MapTourList on each call.
     */
    MapTourList getTourListView() {
        return new MapTourList(this);
    }

    /**
     * Replaces the whole fragment view with a text and a button for installing Google Play
     * services. onResume calls it when no map can be obtained.
     */
    private void showGooglePlayMissingMessage() {

        ViewGroup root = (ViewGroup) getView();
        root.removeAllViews();

        LinearLayout layout = new LinearLayout(getActivity());

        int padding = 20;
        layout.setPadding(padding, padding, padding, padding);

        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView errorTextView = new TextView(getActivity());
        errorTextView
                .setText(R.string.Zur_Nutzung_der_Karte_sind_die_Google_Play_Dienste_erforderlich__welche_auf_Ihrem_Telefon_nicht_installiert_sind_);
        layout.addView(errorTextView, params);

        Button installGooglePlayButton = new Button(getActivity());
        installGooglePlayButton.setText(R.string.Google_Play_Dienste_installieren);
        installGooglePlayButton
                .setOnClickListener(new GooglePlayInstallClickListener(this));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, 20, 0, 0);
        layout.addView(installGooglePlayButton, params);

        root.addView(layout);
        root.invalidate();
    }

    public boolean isGoogleMapsMissing() {
        return googleMapsMissing;
    }

    /**
     * The map fragment is added only when no fragment with the "mapFragment" tag exists, so a
     * restored one is reused. onResume looks it up by that tag.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.findFragmentByTag("mapFragment") == null) {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.mapFragmentContainer, mapFragment, "mapFragment").commit();
        }
    }

    /**
     * The context must implement TrackingListener, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mapController = new MapController(context);
        markerManager = new MarkerManager();
        trackingListener = (TrackingListener) context;
    }

    /**
     * Turning to landscape while the profile is shown enters fullscreen. toggleFullscreen refuses
     * to leave fullscreen in that state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isElevationProfileShown() && !isFullscreen() &&
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toggleFullscreen();
        }
    }

    /**
     * Only the first argument key present is checked, in the order qrCodeContent, category,
     * ooi_layer_info, map_layer_names. If its value is unusable, the default MapLayerInitializer
     * is kept and the later keys are not tried. The avalanche layer manager is created only when
     * the API provider enables it, and it is registered on the shared layer manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tileOverlays = new ArrayList<>();
        layerManager = MapLayerManager
                .getInstance();

        if (savedInstanceState == null) {
            if (AppConfig2.getApiProvider().isAvalancheReportMapLayerEnabled()) {
                avalancheLayerManager = new AvalancheLayerManager(markerManager, layerManager.isCurrentGroupActive());
                layerManager.addListener(avalancheLayerManager);
            }

            layerInitializer = new MapLayerInitializer();
            if (getArguments() != null) {
                if (getArguments().containsKey("qrCodeContent")) {
                    String content = getArguments().getString("qrCodeContent");
                    ActivityLayerFilter mlic = new ActivityLayerFilter(content);
                    // An activity that is not known leaves the default initializer in place.
                    if (mlic.isActivityKnown()) {
                        layerInitializer = mlic;
                    }
                } else if (getArguments().containsKey("category")) {
                    Category category = getArguments().getParcelable("category");
                    if (category != null) {
                        layerInitializer = new CategoryLayerFilter(category);
                    }
                } else if (getArguments().containsKey("ooi_layer_info")) {
                    OoiLayerInfo layerInfo = getArguments().getParcelable("ooi_layer_info");
                    if (layerInfo != null) {
                        layerInitializer = new OoiItemFilter(layerInfo);
                    }
                } else if (getArguments().containsKey("map_layer_names")) {
                    String[] layers = getArguments().getStringArray("map_layer_names");
                    if (layers != null && layers.length > 0) {
                        layerInitializer = new LayerNameFilter(layers);
                    }
                }
            }
        }

        orientationTracker = new OrientationTracker(getActivity());

        slowNetworkWarningShown = false;
        // The monitor is registered in onResume only when a warning is still allowed, and it is
        // unregistered in onPause.
        connectivityMonitor = new ConnectivityMonitor(
                new ConnectivityListener() {

                    @Override
                    public void onBadConnection() {
                        showSlowNetworkWarning();
                    }
                });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mapfragment_container, container,
                false);
        DebugLog.debug(getClass(), "OnCreateView BaseMapFragment");

        infoBar = (RelativeLayout) v.findViewById(R.id.infoBarMap);

        int accentColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        // Uses the accent colour at alpha 180 of 255, so the map shows through the bar.
        infoBar.setBackgroundColor(Color.argb(180, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor)));

        leftInfoView = (TextView) v.findViewById(R.id.textViewLeftInfoBarMap);
        centerInfoView = (TextView) v
                .findViewById(R.id.textViewCenterInfoBarMap);
        rightInfoView = (TextView) v.findViewById(R.id.textViewRightInfoBarMap);
        locationButton = (ImageView) v.findViewById(R.id.btnLocation);
        locationButton
                .setOnClickListener(new ModeToggleListener(this));
        fullscreenButton = (ImageView) v
                .findViewById(R.id.btnFullscreen);
        fullscreenButton.setOnClickListener(new RefreshClickListener(this));
        compassButton = (ImageView) v.findViewById(R.id.btnCompass);
        compassButton.setOnClickListener(new RotateClickListener(this));
        layerButton = (ImageView) v.findViewById(R.id.btnLayer);
        layerButton.setOnClickListener(new ToggleClickListener(this));
        additionalButton = (ImageView) v
                .findViewById(R.id.additionalButton);

        locationDegreesView = (TextView) v
                .findViewById(R.id.tvLocationDegrees);
        mapScaleView = (TextView) v.findViewById(R.id.tvMapScale);
        mapScaleImage = (ImageView) v.findViewById(R.id.imgMapScale);
        mapLogoView = (ImageView) v.findViewById(R.id.imgMapLogo);
        locationCourseView = (ImageView) v
                .findViewById(R.id.imgLocationCourse);

        offlineMode = false;
        trackingMode = TrackingMode.NONE;
        if (this.getArguments() != null) {
            // Both buttons are switched only when arguments exist, and each one is visible unless
            // its flag is true.
            locationButton.setVisibility(getArguments().getBoolean("hide_position", false) ? View.GONE : View.VISIBLE);
            compassButton.setVisibility(getArguments().getBoolean("hide_compass", false) ? View.GONE : View.VISIBLE);
            offlineMode = this.getArguments().getBoolean("offline_mode");
            if (this.getArguments().containsKey("tracking_mode")) {
                // The name must match a TrackingMode constant exactly, or valueOf throws
                // IllegalArgumentException.
                trackingMode = TrackingMode.valueOf(this.getArguments().getString("tracking_mode"));
            }
            // The my-map panel is shown unless the flag is set, and it needs arguments to be
            // present at all.
            if (!this.getArguments().getBoolean("hide_my_map_panel", false)) {
                MyMapPanelFragment.showIn(this);
            }

        }

        // Relies on layerManager, which onCreate has already set because onCreate runs before
        // onCreateView.
        updateContentPanel();

        // request a transparent region for the map container
        FrameLayout f = (FrameLayout) v.findViewById(R.id.mapFragmentContainer);
        ((ViewGroup) v).requestTransparentRegion(f);

        return v;
    }

    @Override
    public void onDestroy() {
        // Removes the avalanche listener that onCreate may have added to the shared layer manager.
        layerManager.removeListener(avalancheLayerManager);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clears the markers and the shared marker icon cache together with the view.
        markerManager.clear();
        MarkerIcons.clearCache();
        DebugLog.debug(getClass(), "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Undoes the location source and network registration. Overlays are dropped here and
        // rebuilt by updateLayers on the next resume.
        connectivityMonitor.unregister();
        mapController.setLocationSource(null);
        clearTileOverlays();

        DebugLog.debug(getClass(), "onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This branch runs on the first resume or whenever no map is attached. It gets the
        // GoogleMap from the child fragment, sets the padding to match the location button, and
        // installs the location source, zoom-range provider and zoom listener.
        if (!mapController.isMapReady()) {
            DebugLog.error(getClass(), "mMap was null");
            SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentByTag("mapFragment");
            mapController.attach(fragment.getMap());
            mapController.setVerticalPadding(locationButton.getVisibility() == View.VISIBLE ? 85 : 0);
            if (mapController.isMapReady()) {

                mapController.setLocationSource(locationTracker());
                mapController.setZoomRangeProvider(new ZoomLimitProvider(
                        this));

                mapController.setZoomChangeListener(new MapGestureListener(
                        this));

            } else {
                DebugLog.error(getClass(),
                        "GoogleMap cant be obtained -> Google Play Services not installed.");
                // Without a map, the rest of onResume is skipped and the view shows only the
                // install message.
                googleMapsMissing = true;
                showGooglePlayMissingMessage();
                return;
            }
        } else {
            // The map is already attached, so only the location source that onPause removed is
            // restored.
            mapController.setLocationSource(locationTracker());
        }
        // The marker manager needs the map before markers or info-window clicks can be handled.
        markerManager.setMap(mapController);

        layerManager.setInitializer(layerInitializer);
        // register for click info window events
        mapController.setInfoWindowClickListener(new InfoWindowClickHandler(
                getBaseActivity(), markerManager, this));
        // register view provider for info windows
        mapController.setInfoWindowAdapter(this);

        // This coarse listener is removed in onStop.
        locationTracker().addCoarseListener(this);
        if (currentLocation() != null) {
            updateLocationDisplay(currentLocation());
        }

        // Layers are rebuilt before the deferred scale refresh and the tracking setup, so both see
        // the current group's overlays and zoom range.
        updateLayers();

        mapScaleImage.post(new DeferredRefreshTask(this));

        updateTrackingMode();

        // ROUTE_GUIDANCE centres on the location at every resume without setting
        // initialCameraApplied.
        if (trackingMode == TrackingMode.ROUTE_GUIDANCE) {
            mapController.centerOnLocation();
        } else if (!initialCameraApplied) {
            initialCameraApplied = true;
            // Move to position provided in initial args
            if (getArguments() != null && getArguments().containsKey("map_camera_position")) {
                CameraPosition position = getArguments().getParcelable("map_camera_position");
                mapController.moveCamera(CameraUpdateFactory.newCameraPosition(position));
            } else {
                mapController.moveToLastLocationOrDefault();
            }
        }
        // Checked only with offline mode off and the warning still allowed. An already slow
        // connection warns at once; otherwise the monitor is registered to report a bad connection
        // later.
        if (!Services.getViewPreferences().isOfflineModeEnabled()) {
            if (Services.getMapPreferences().isBadNetworkMessageVisible()) {
                if (NetworkUtils.isSlowConnection()) {
                    showSlowNetworkWarning();
                } else {
                    connectivityMonitor.register(getActivity());
                }
            }
        }

        DebugLog.debug(getClass(), "onResume()");
    }

    @Override
    public void onStop() {
        // Removes the coarse and orientation listeners added while the fragment was visible.
        locationTracker().removeCoarseListener(this);
        orientationTracker.removeOrientationListener(this);

        DebugLog.debug(getClass(), "onStop()");
        super.onStop();
    }

    @Override
    public View getInfoContents(Marker m) {
        return getInfoWindowAdapter().getPlainInfoContents(m);
    }

    @Override
    public View getInfoWindow(Marker m) {
        return getInfoWindowAdapter().getInfoWindow(m);
    }

    @Override
    public void onAccurateLocation(Location location) {
        updateLocationDisplay(location);
    }

    /**
     * The camera follows the fix only while tracking. Every fix is still passed to the orientation
     * tracker's geomagnetic field and to the coordinate text.
     */
    @Override
    public void onLocationUpdate(Location location) {
        if (trackingMode != TrackingMode.NONE) {
            LatLng latlon = LocationConverter.locationToLatLng(location);
            mapController.animateToLatLngTracked(latlon, trackingMode);
        }
        orientationTracker.updateGeomagneticField(location);
        updateLocationDisplay(location);
    }

    @Override
    public void onOrientation(int degrees, float pitch, float roll) {
        // Orientation updates are ignored unless the fragment is resumed and in TRACK_N_ROTATE.
        // The course arrow appears once the follow animation finishes.
        if (isResumed()) {
            if (trackingMode == TrackingMode.TRACK_N_ROTATE) {
                mapController.followLocation(degrees, new AnimationFinishCallback() {
                    @Override
                    public void onAnimationFinished() {
                        locationCourseView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    public void setLayerInitializer(MapLayerInitializer layerInitializer) {
        // A null initializer is ignored. Otherwise it is stored and applied to the layer manager
        // right away.
        if (layerInitializer != null) {
            this.layerInitializer = layerInitializer;
            layerManager.setInitializer(this.layerInitializer);
        }
    }

    @Override
    public MarkerAction[] getMarkerActions(Marker marker) {
        return null;
    }

    @Override
    public void onMarkerDeleted(Marker marker) {

    }

    /**
     * Removes any shown elevation profile and hides the additional button. The null check allows
     * calls before the view is created.
     */
    public void resetAdditionalButton() {
        if (isElevationProfileShown()) {
            hideElevationProfile();
        }
        if (additionalButton != null) {
            additionalButton.setVisibility(View.GONE);
        }
    }

}
