/*
 * Routing map screen that adds a MarkerMapFragment under the tag "markermap" to the activity's
 * fragment manager, shows a progress bar over it, and draws routes, markers and a distance and
 * duration info bar on that map. Map input arrives through the MapMarkerListener methods and
 * becomes RoutingAddress objects passed to the host, which must implement RoutingCallbacks. Every
 * map access goes through getMarkerMapFragment, so the map fragment must be attached before
 * showRoute, showMarkers or the clear methods run. onResume registers this fragment as marker
 * listener and starts a MapReadyPoller that calls onReset once the map is ready.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.maps.MapController;
import de.mirorix.maps.RouteSummary;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.DebugLog;
import de.mirorix.util.DistanceFormatter;
import de.mirorix.util.DurationFormat;
import de.mirorix.util.DurationFormatter;
import de.mirorix.util.LayoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings({"ResultOfMethodCallIgnored", "WeakerAccess"})
public class RoutingMapFragment extends Fragment implements MapMarkerListener {

    // Routes drawn by showRoute; emptied by clearPolylines.
    private List<Polyline> polylines;
    private boolean loading;
    // Used as a set of the markers added by showMarkers; each is stored with a null value.
    private HashMap<Marker, Object> markers;
    RoutingCallbacks routingListener;
    private ProgressBar progressBar;

    // Returns the loading flag, so long clicks count as handled exactly while setLoading(true) is
    // in effect.
    @Override
    public boolean isLongClickHandled() {
        return loading;
    }

    @Override
    public void onMapLongPress(LatLng latLng) {
        notifyAddress(latLng, null);

    }

    @Override
    public void onMarkerDeleted(Marker marker) {
        if (routingListener != null) {
            routingListener.onQueryChanged(marker.getTitle());
        }
        // Removed from the set as well as from the map, so clearMarkers does not touch it again.
        markers.remove(marker);
        marker.remove();
    }

    @Override
    public void onMarkerMoved(Marker marker) {
        // A moved marker keeps its title and only gets new coordinates; it is marked as needing an
        // update and reported with that title through onAddressNamed.
        RoutingAddress address = new RoutingAddress(Locale.getDefault());
        address.setLatitude(marker.getPosition().latitude);
        address.setLongitude(marker.getPosition().longitude);
        address.setNeedsUpdate(true);
        if (routingListener != null) {
            routingListener.onAddressNamed(address, marker.getTitle());
        }
    }

    // The title decides needsUpdate: a long press passes null and gets true, a tour or POI passes
    // its title and gets false, so only untitled points are marked for update.
    private void notifyAddress(LatLng latLng, String title) {
        RoutingAddress address = new RoutingAddress(Locale.getDefault());
        address.setLatitude(latLng.latitude);
        address.setLongitude(latLng.longitude);
        address.setFeatureName(title);
        address.setNeedsUpdate(title == null);
        if (routingListener != null) {
            routingListener.onAddressPicked(address);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement RoutingCallbacks; otherwise attaching fails with a
        // ClassCastException.
        try {
            routingListener = (RoutingCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AToBRoutingListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        polylines = new ArrayList<>();
        markers = new HashMap<>();
        loading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.progress_fragment_holder, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        // Create the map fragment, that shows a overview map
        if (savedInstanceState == null) {
            MapMarkerFragment mapFragment = new MarkerMapFragment(this);
            // Only the category argument is passed on to the map fragment.
            if (getArguments() != null && getArguments().containsKey("category")) {
                Bundle args = new Bundle();
                args.putParcelable("category", getArguments().getParcelable("category"));
                mapFragment.setArguments(args);
            }
            // Added to the activity's manager rather than the child manager, which is why
            // getMarkerMapFragment searches the activity's manager.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.progress_fragment_container, mapFragment, "markermap")
                    .commit();
        } else {
            // the restored map fragment gets this fragment back (it is recreated without it)
            ((MarkerMapFragment) getMarkerMapFragment()).routingFragment = this;
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // Clearing the polylines also hides the map fragment's info bar.
        clearMarkers();
        clearPolylines();
        DebugLog.error(getClass(), "onDestroyView() removed markers and polylines");
        super.onDestroyView();
    }

    final MapController getMapController() {
        return getMarkerMapFragment().getMapController();
    }

    private MapMarkerFragment getMarkerMapFragment() {
        return ((MapMarkerFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("markermap"));
    }

    public void showRoute(RouteSummary r) {
        // first, remove old polylines
        clearPolylines();
        if (r != null) {
            // Add new polylines and move the map
            final String routeName = r.getRouteName();

            // A null or empty route name draws no line, but the map still moves to the route
            // bounds and the info bar is filled.
            if (routeName != null && routeName.length() > 0) {
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                PolylineOptions polylineOpt =
                        new PolylineOptions()
                                .width(LayoutUtils.dpToPx(MyApplication.getAppContext(), 6))
                                .zIndex(2)
                                .color(Color.argb(200, 255, 50, 50));

                // The route name holds space-separated "lng,lat" pairs; "11.5,47.2 11.6,47.3" adds
                // LatLng(47.2, 11.5) and then LatLng(47.3, 11.6). Each pair needs a comma and two
                // numbers.
                String[] routes = routeName.split(" ");
                for (String route : routes) {
                    String[] split = route.split(","); //NON-NLS
                    polylineOpt.add(new LatLng(Double.valueOf(split[1]),
                            Double.valueOf(split[0])));
                }
                polylines.add(getMapController().addPolyline(polylineOpt));
            }
            // The camera moves only when the map is ready; otherwise just the camera move is
            // skipped.
            if (getMapController().isMapReady()) {
                getMapController().animateToBoundsPadded(r.getBounds());
            }
            showRouteInfo(r);
        }
    }

    private void clearPolylines() {
        getMarkerMapFragment().hideInfoBar();
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        // Emptying the list keeps lines already removed from being removed again.
        polylines.clear();
    }

    private void clearMarkers() {
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();
    }

    public void showTourOrPoi(TourOrPoi tourOrPoi) {
        notifyAddress(tourOrPoi.asLatLng(), tourOrPoi.getTitle());
    }

    // Replaces all current markers and then empties the caller's list, so the same list cannot be
    // shown twice without refilling it.
    public void showMarkers(ArrayList<MarkerOptions> markersToAdd) {
        clearMarkers();
        // Add markers
        for (MarkerOptions markerOptions : markersToAdd) {
            markers.put(getMapController().addMarker(markerOptions), null);
        }
        markersToAdd.clear();
    }

    private void showRouteInfo(RouteSummary routeSummary) {
        if (routeSummary != null) {
            // A leg duration of 89.6 minutes, for example, is rounded to 90 before formatting; the
            // middle info bar slot is left empty.
            final String totalKm = MyApplication.getResourceString(R.string.Strecke__) + " " +
                    DistanceFormatter.toDistance(routeSummary.getLegDistance()).getFormatted();
            final String totalTime = MyApplication.getResourceString(R.string.Dauer__) + " " +
                    DurationFormatter.formatDuration(DurationFormat.HH_HOURS_MM_MINUTES,
                            Math.round(routeSummary.getLegDurationMinutes()));
            getMarkerMapFragment().setInfoBarText(totalKm, "", totalTime);
        } else {
            getMarkerMapFragment().hideInfoBar();
        }
    }

    // May run before the view exists; the flag is kept and only the progress bar update is
    // skipped.
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on each resume, so the map fragment reports long presses and marker
        // changes to this fragment.
        getMarkerMapFragment().setMarkerListener(this);
        // A fresh handler per resume; the poller removes its callbacks once the map is ready.
        Handler handler = new Handler();
        handler.postDelayed(new MapReadyPoller(this, handler), 500);
    }
}
