/*
 * Keeps the map's items and overlays and turns them into cluster markers. startClustering copies
 * both sets into a MarkerTask, which fills clusters and markers, where key i of markers holds the
 * marker for clusters.get(i). updatePending records item changes since the last full clustering
 * and lets setMap choose between reclustering and a plain redraw. redraw and the task both add
 * markers for visible clusters and remove the rest. A click on a marker with neither title nor
 * snippet zooms in far enough to split its cluster.
 */
package de.mirorix.markers;

import android.graphics.Point;
import android.os.AsyncTask.Status;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.MyApplication;
import de.mirorix.images.MarkerIcons;
import de.mirorix.maps.MapController;
import de.mirorix.maps.MarkerAction;
import de.mirorix.util.DebugLog;
import de.mirorix.util.LayoutUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class MarkerManager implements GoogleMap.OnMarkerClickListener {

    /**
     * Items that passed addItem's coordinate check; equal items are held once.
     */
    private Set<MapItem> items = new HashSet<>();
    MapController map;
    List<Cluster> clusters = new ArrayList<>();
    /**
     * Markers on the map keyed by their cluster's index in clusters; an index has an entry only
     * while that cluster is drawn.
     */
    HashMap<Integer, Marker> markers = new HashMap<>();
    private MarkerTask task;
    private Set<MapOverlay> overlays = new HashSet<>();
    private boolean clusteringEnabled = true;
    /**
     * Padding of 20 dp in pixels, handed to the map when it computes the visible bounds.
     */
    int paddingPx = LayoutUtils.dpToPxRounded(MyApplication.getAppContext(), 20f);
    MapDataManager overlayManager = new MapDataManager();
    private boolean updatePending = false;

    /**
     * Cancels a running task and reports whether it was a full reclustering, so callers can
     * restart that work; with no task or a task that is not running it returns false. The task's
     * lock is replaced before it is cancelled.
     */
    private boolean cancelRunningTask() {
        boolean ret = false;
        if (task != null && task.getStatus() == Status.RUNNING) {
            ret = task.isUpdateNeeded();
            task.resetLock();
            task.cancel(false);
        }
        return ret;
    }

    public MarkerAction getInfoWindowOption(BaseActivity context, Marker marker) {
        MarkerAction result = null;
        // Only markers owned here are resolved: the cluster behind the marker is asked first, and
        // the overlay data manager only when that gives null.
        if (ownsMarker(marker)) {
            Cluster cluster = findCluster(marker);
            if (cluster != null) {
                result = cluster.getInfoWindowOption(context, marker);
            }
            if (result == null) {
                result = overlayManager.findInfoWindowOption(context, marker);
            }
        }
        return result;
    }

    /**
     * True while markers are drawn on the map.
     */
    public boolean hasMarkers() {
        return !markers.isEmpty();
    }

    /**
     * Clears what is drawn but keeps items, overlays and clusters, so a later redraw or clustering
     * can rebuild the markers.
     */
    public void clear() {
        cancelRunningTask();
        for (Marker marker : markers.values()) {
            marker.remove();
        }
        markers.clear();
        overlayManager.clearAll();
    }

    public void addItem(MapItem item) {
        LatLngE6 coords = item.getLatLngE6();
        // Coordinates equal to 0 or Integer.MAX_VALUE, the value LatLngE6 stores for NaN, are
        // refused; an item lying exactly on the equator or the prime meridian is therefore logged
        // and skipped.
        if (coords.latE6 == 0 || coords.latE6 == Integer.MAX_VALUE || coords.lngE6 == 0 || coords.lngE6 == Integer.MAX_VALUE) {
            DebugLog.debug(getClass(), "Invalid coordinates :" + coords.latE6 + "," + coords.lngE6);
        } else {
            // The add runs first so it always happens; the flag is raised only when the item was
            // new and never lowered here.
            updatePending = items.add(item) || updatePending;
        }
    }

    public void addOverlay(MapOverlay overlay) {
        addOverlayOrRedraw(overlay, false);
    }

    public void addOverlayOrRedraw(MapOverlay overlay, boolean redraw) {
        // HashSet.add keeps an equal overlay already present, so a redraw has to remove the old
        // one, and its drawn data, before the new one can take its place.
        if (redraw && overlays.contains(overlay)) {
            removeOverlay(overlay);
        }
        overlays.add(overlay);
    }

    public void setMap(MapController mapView) {
        // Markers belong to the previous map, so they are removed before the new map is attached.
        clear();
        this.map = mapView;
        overlayManager.setMapView(this.map);
        this.map.setMarkerClickListener(this);
        if (updatePending) {
            startClustering(true);
        } else {
            redraw();
        }
    }

    public void removeOverlayById(String id) {
        for (MapOverlay overlay : overlays) {
            // Example: id "route" matches "route_de.mirorix.markers.ArrowPathOverlay", while
            // "route_2_de.mirorix.markers.ArrowPathOverlay" leaves the suffix "2_de.mirorix…",
            // which is no class name and is not removed.
            String suffix = overlay.getId().startsWith(id + "_") ? overlay.getId().substring(id.length() + 1) : null;
            if (overlay.getClass().getName().equals(suffix) || overlay.getClass().getSimpleName().equals(suffix)) {
                removeOverlay(overlay);
                // Only the first match is removed; leaving the loop also avoids iterating a set
                // that removeOverlay has just changed.
                break;
            }
        }
    }

    public void addItems(Collection<? extends MapItem> items) {
        for (MapItem item : items) {
            addItem(item);
        }
    }

    public void setClusteringEnabled(boolean useClustering) {
        this.clusteringEnabled = useClustering;
    }

    public boolean ownsMarker(Marker marker) {
        for (Entry<Integer, Marker> markerEntry : markers.entrySet()) {
            if (marker.equals(markerEntry.getValue())) {
                return true;
            }
        }
        return overlayManager.hasMarker(marker);
    }

    public Cluster findCluster(Marker marker) {
        for (Entry<Integer, Marker> markerEntry : markers.entrySet()) {
            if (markerEntry.getValue().equals(marker)) {
                try {
                    // A marker's key is its cluster index; any exception from the lookup is
                    // printed and the method falls through to null.
                    return clusters.get(markerEntry.getKey().intValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return null;
    }

    public void clearOverlays() {
        overlays.clear();
    }

    public void removeItem(MapItem item) {
        if (null != overlayManager) {
            // The item's overlays leave the map at once, while the item's own cluster stays until
            // the next full clustering.
            overlayManager.removeAllData(item.getAdditionalData());
        }
        this.updatePending = this.items.remove(item) || this.updatePending;
    }

    public void removeOverlay(MapOverlay overlay) {
        if (this.overlays.remove(overlay)) {
            if (null != overlayManager) {
                overlayManager.removeData(overlay);
            }
        }
    }

    public void removeItems(Collection<? extends MapItem> oldItems) {
        Iterator<? extends MapItem> it = oldItems.iterator();
        while (it.hasNext()) {
            MapItem item = it.next();
            removeItem(item);
        }
    }

    /**
     * Does nothing without a map. A full update restarts clustering from the current sets.
     * Otherwise a cancelled task that was itself a full update is restarted as one, and in every
     * other case only overlays are refreshed.
     */
    public void startClustering(boolean updateNeeded) {
        if (map != null) {
            if (updateNeeded) {
                updatePending = false;
            }
            if (updateNeeded) {
                cancelRunningTask();
                task = new MarkerTask(this, new HashSet<>(items), clusteringEnabled, new HashSet<>(overlays));
            } else {
                if (cancelRunningTask()) {
                    task = new MarkerTask(this, new HashSet<>(items), clusteringEnabled, new HashSet<>(overlays));
                } else {
                    task = new MarkerTask(this, new HashSet<>(overlays));
                }
            }
            task.runOnPool();
        }
    }

    public void clearItems() {
        this.items.clear();
        // Marks an update even when the set was already empty, so the next setMap reclusters.
        this.updatePending = true;
    }

    public boolean containsItem(MapItem item) {
        return items.contains(item);
    }

    public void zoomToItems() {
        if (items.size() > 0) {
            if (items.size() == 1) {
                // A single item gets a fixed zoom of 14, since bounds built from one point have no
                // extent.
                map.moveToLatLngZoom(items.iterator().next().getLatLngE6().toLatLng(), 14);
            } else {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (MapItem item : items) {
                    builder.include(item.getLatLngE6().toLatLng());
                }

                map.moveToBounds(builder.build());
            }
        }
    }

    public void reset() {
        // If an interrupted task was a full reclustering, updatePending is raised so the next
        // setMap starts one again; a pending flag stays as it was.
        boolean ret = cancelRunningTask();
        if (!updatePending) {
            if (ret) {
                updatePending = true;
            }
        }
        for (Marker marker : markers.values()) {
            marker.remove();
        }
        markers.clear();
        overlayManager.clearAll();
    }

    public void redraw() {
        if (items.size() > 0 || overlays.size() > 0) {
            // While a task runs, redraw does nothing; the task's own results pass adds and removes
            // the markers instead.
            if (task == null || task.getStatus() != Status.RUNNING) {
                LatLngBounds visibleBounds = map.getVisibleBounds(paddingPx);
                float zoom = map.getZoom();
                for (MapOverlay overlay : overlays) {
                    overlayManager.updateVisibility(overlay, visibleBounds, zoom);
                }
                // Holds the same lock as the task's clustering pass, so the list is not read while
                // it is being refilled.
                synchronized (clusters) {
                    for (int i = 0; i < clusters.size(); i++) {
                        Cluster cluster = clusters.get(i);
                        if (visibleBounds.contains(cluster.getCenter())) {
                            if (markers.get(i) == null) {
                                markers.put(i, map.addMarker(cluster.toMarkerOptions()));
                            }
                        } else {
                            Marker marker = markers.get(i);
                            if (marker != null) {
                                marker.remove();
                                markers.remove(i);
                            }
                        }
                        // Overlay data of every cluster is updated, on screen or not, so data of
                        // clusters that left the view can be hidden.
                        overlayManager.updateVisibilityAll(cluster.getAdditionalData(), visibleBounds, zoom);
                    }
                }
            }
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        boolean ret = false;
        // Markers with a title or snippet fall through and return false, which leaves the map's
        // default click handling in place.
        if (marker.getTitle() == null && marker.getSnippet() == null) {
            Cluster contained = findCluster(marker);
            if (contained != null) {
                int maxZoom = map.getZoomRangeProvider().getZoomRange().getMax();
                int l = 0;
                float zoom = map.getZoom();
                Projection projection = map.getProjection();
                // The longitude span covered by three icon widths at the current zoom, in micro
                // degrees, taken as a positive value whichever corner lies further east.
                int markerWidth = (int) (MarkerIcons.getIconSize() * 3f);
                LatLng topLeft = projection.fromScreenLocation(new Point(0, 0));
                LatLng bottomRight = projection.fromScreenLocation(new Point(markerWidth, markerWidth));
                LatLngE6 ll_topLeft = new LatLngE6(topLeft);
                LatLngE6 ll_bottomRight = new LatLngE6(bottomRight);
                int lonSpan;
                lonSpan = ll_topLeft.lngE6 > ll_bottomRight.lngE6 ? ll_topLeft.lngE6 - ll_bottomRight.lngE6 : ll_bottomRight.lngE6 - ll_topLeft.lngE6;
                int size;
                // zoom in level by level until the cluster falls apart or the maximum zoom is reached
                do {
                    l++;
                    // Halving the span stands for one zoom level deeper. At zoom 12 with a maximum
                    // of 18 the loop runs at most 6 times, stopping earlier once the split yields
                    // more than one cluster.
                    lonSpan /= 2;
                    List<Cluster> newClusters = contained.splitIntoClusters(contained.getItems(), lonSpan, new LatLngE6(contained.getCenter()), null, null);
                    size = newClusters.size();
                    contained = newClusters.get(0);
                } while (size == 1 && l + zoom < maxZoom);

                // 100 ms per level plus 100, capped at 1000: three levels give 400 ms, twelve
                // would give 1300 and are cut to 1000.
                int duration = l * 100 + 100;
                if (duration > 1000) {
                    duration = 1000;
                }
                map.animateToLatLngZoom(marker.getPosition(), zoom + l, duration);
            }
            // Consumes the click even when no cluster was found for the marker.
            ret = true;
        }
        return ret;
    }
}
