/*
 * Map fragment for planning a tour route. Long presses and POIs add lettered, draggable waypoint
 * markers, and dragging or deleting a marker edits the plan. Each edit is scheduled as a
 * RoutingTask whose parameters start with an integer operation code followed by its arguments. The
 * route plan is looked up in RoutePlanCache by the tour id from the arguments. The map and routing
 * state come from the host through RoutingListener, while the refresh and discard menu items are
 * forwarded to the host's RoutePlanListener. Only the latest task is tracked, and map objects are
 * removed when the view is destroyed.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.Tour;
import de.mirorix.framework.ActivityResults;
import de.mirorix.images.MarkerIcons;
import de.mirorix.maps.MapController;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RoutePlanCache;
import de.mirorix.routing.RoutePlanListener;
import de.mirorix.util.DebugLog;
import de.mirorix.util.LocationConverter;
import de.mirorix.views.ManualHelpDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TourMapFragment extends BaseFragment implements MapMarkerListener {
    /**
     * Every marker this fragment places. addWaypoint stores null values, so only the keys are
     * used: for drag toggling and for removal in onDestroyView.
     */
    HashMap<Marker, Object> markerObjects;
    List<Polyline> routeLines;
    Polyline routeLine;
    ProgressBar progressBar;
    RoutingListener markerListener;
    private RoutePlanListener waylistListener;
    /**
     * Plan shared through RoutePlanCache for this tour. It is null when no tour was passed, which
     * turns waypoint additions and all tasks into no-ops.
     */
    RoutePlan waylist;
    Tour tour;
    /**
     * Latest scheduled task. Only its status is checked, so earlier tasks are no longer tracked
     * once it is replaced.
     */
    private RoutingTask routeTask;

    public static TourMapFragment newInstance(Bundle args) {
        TourMapFragment fragment = new TourMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Converts a waypoint index to a capital letter label: 0 gives "A" and 2 gives "C". Labels
     * stay within A to Z only for indices 0 to 25.
     */
    static String indexToLabel(int ndx) {
        return Character.toString((char) (0x41 + ndx)); // ASCII: A-Z: 0x41 to
        // 0x5A
    }

    /**
     * Inverse of indexToLabel using only the first character, so "C" gives 2. An empty title or
     * one starting with a space gives -1, which onMarkerDeleted ignores.
     */
    static int labelToIndex(String label) {
        int ndx = !label.equals("") && label.charAt(0) != ' ' ? label.charAt(0) - 0x41 : -1;
        // ASCII: A-Z: 0x41 to 0x5A
        return ndx;
    }

    private void addWaypoint(LatLng latLng, String title) {
        final Location loc = LocationConverter.toLocation(latLng);
        if (waylist != null) {
            // The label is the current waypoint count, so with two waypoints the new marker is
            // "C". The same label is passed to the task.
            final String label = indexToLabel(waylist.getWaypointCount());
            if (getMap() != null) {
                final MarkerOptions options = new MarkerOptions();
                options.position(latLng);
                options.draggable(true);
                options.title(label);
                options.icon(MarkerIcons.createLabelIcon(label));
                // Without a map no marker is drawn, but the waypoint task is still started.
                markerObjects.put(getMap().addMarker(options), null);
            }
            ActivityResults.setOkResultIfCalled(getActivity());
            // Operation 2 with label, location and title. onMarkerMoved uses the same code without
            // a title.
            this.startTask(2, label, loc, title);
        }
    }

    void setMarkersDraggable(boolean draggable) {
        for (final Marker marker : markerObjects.keySet()) {
            if (marker != null) {
                marker.setDraggable(draggable);
            }
        }
    }

    private void startTask(Object... params) {
        // Cancels only a task in RUNNING state, without interrupting it. A task that is still
        // pending is not cancelled before the new one replaces it in routeTask.
        if (isTaskRunning()) {
            routeTask.cancel(false);
        }
        // With no route plan nothing is scheduled, whatever params were passed.
        if (waylist != null) {
            routeTask = new RoutingTask(this);
            routeTask.scheduleTask(params);
        }
    }

    final MapController getMap() {
        // Null before attach and after detach, because the map comes only from the host listener.
        return markerListener != null ? markerListener.getMap() : null;
    }

    final boolean isMapReady() {
        // True only while the host reports routing active, and false after detach.
        return markerListener != null && markerListener.isRoutingActive();
    }

    private boolean isTaskRunning() {
        return routeTask != null && routeTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * @return true while a routing task is running.
     */
    @Override
    public boolean isLongClickHandled() {
        return isTaskRunning();
    }

    @Override
    public void onMapLongPress(LatLng latLng) {
        this.addWaypoint(latLng, null);
    }

    @Override
    public void onMarkerMoved(Marker marker) {
        // The marker title is its letter label, which tells the task which waypoint moved.
        ActivityResults.setOkResultIfCalled(this.getActivity());
        final Location loc = LocationConverter.toLocation(marker.getPosition());
        this.startTask(2, marker.getTitle(), loc);
    }

    public void showPoi(TourOrPoi poi) {
        this.addWaypoint(poi.asLatLng(), poi.getTitle());
    }

    /**
     * The OK result is set only when at least one waypoint exists, but operation 4 is requested
     * regardless, subject to startTask's plan check.
     */
    public void refreshRoute() {
        if (waylist != null) {
            if (waylist.getWaypointCount() > 0) {
                ActivityResults.setOkResultIfCalled(this.getActivity());
            }
        }
        this.startTask(4);
    }

    @Override
    public void onMarkerDeleted(Marker marker) {
        // The letter title is turned back into the waypoint index, so "B" gives 1. A result of -1
        // starts no task.
        final int ndx = labelToIndex(marker.getTitle());
        if (ndx > -1) {
            ActivityResults.setOkResultIfCalled(this.getActivity());
            this.startTask(3, ndx);
        }
    }

    public void removeLastWaypoint() {
        if (waylist != null) {
            // The OK result needs more than one waypoint, but the legs are cleared and operation 1
            // started whatever the count.
            if (waylist.getWaypointCount() > 1) {
                ActivityResults.setOkResultIfCalled(this.getActivity());
            }
            waylist.clearLegs();
            this.startTask(1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both RoutePlanListener and RoutingListener. The first one
        // missing throws with a message naming the context.
        try {
            waylistListener = (RoutePlanListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                                         + " must implement IWaylistListener");
        }
        try {
            markerListener = (RoutingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                                         + " must implement IMarkerActionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Collections are created before any view exists, so the marker callbacks and
        // onDestroyView can rely on them.
        routeLines = new ArrayList<>();
        markerObjects = new HashMap<>();
        // Arguments must be non-null here. The plan is looked up only when a tour was passed.
        tour = getArguments().getParcelable("tour");
        if (tour != null) {
            waylist = RoutePlanCache.getPlanById(tour.getId());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_discard_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.progress_fragment_holder, container, false);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        // The marker menu child is added only on first creation. After a restore, the fragment
        // manager re-adds it from saved state.
        if (savedInstanceState == null) {
            final Bundle b = new Bundle();
            if (getArguments() != null && getArguments().containsKey("tour")) {
                final Tour tour = getArguments().getParcelable("tour");
                if (tour != null) {
                    // Only the tour's category is handed to the marker menu; without a tour the
                    // bundle is empty.
                    b.putParcelable("category", tour.getCategory());
                }
            }

            getFragmentManager().beginTransaction()
                    .add(R.id.progress_fragment_container, MarkerMenuFragment.newInstance(b),
                            MarkerMenuFragment.class.getName()).commit();
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        // Removes every marker and polyline from the map and cancels a running task before the
        // view goes away.
        for (final Marker marker : markerObjects.keySet()) {
            marker.remove();
        }
        markerObjects.clear();
        for (final Polyline routeLine : routeLines) {
            routeLine.remove();
        }
        routeLines.clear();
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        if (isTaskRunning()) {
            routeTask.cancel(false);
        }
        DebugLog.error(getClass(), "onDestroyView() removed markers and polylines");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        waylistListener = null;
        markerListener = null;
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Both items only notify the host; the plan is not changed here. Unknown items return
        // false so other handlers can take them.
        switch (item.getItemId()) {
            case R.id.refresh_menu_item:
                if (waylistListener != null) {
                    waylistListener.onRouteChanged();
                }
                handled = true;
                break;
            case R.id.discard_menu_item:
                if (waylistListener != null) {
                    waylistListener.onRouteCleared();
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.discard_menu_parent_item);
        if (menuItem != null) {
            // Discard appears with at least one waypoint, refresh only with two or more.
            menuItem.setVisible(waylist != null && waylist.getWaypointCount() > 0);
        }
        menuItem = menu.findItem(R.id.refresh_menu_item);
        if (menuItem != null) {
            menuItem.setVisible(waylist != null && waylist.getWaypointCount() > 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ManualHelpDialogs.showTourPlannerManual(this.getBaseActivity());
        if (markerListener != null) {
            // Re-registers this fragment for map callbacks on every resume, then starts operation
            // 1.
            markerListener.setMapListener(this);
        }
        this.startTask(1);
    }
}
