/*
 * Recomputes cluster markers for MarkerManager as an asynchronous job. onPreExecute captures
 * projection, bounds, zoom and centre, and for a full update removes every marker and empties
 * clusters. computeClusters prepares overlay data and, for a full update, builds clusters either
 * by splitting from world bounds or as one SingleCluster per item. Each visible cluster is
 * published with its list index, and onProgressUpdate draws its marker at once. onPostExecute then
 * updates overlay visibility and, for a full update, reconciles markers with the finished cluster
 * list.
 */
package de.mirorix.markers;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import de.mirorix.images.MarkerIcons;
import de.mirorix.maps.MapLayerManager;
import de.mirorix.util.DebugLog;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

class MarkerTask extends com.drasator.common.AsyncJob<Void, Object, Void> implements ClusterListener {

    final MarkerManager markerManager;
    private Set<MapOverlay> overlays;
    /**
     * False for the overlay-only constructor, which leaves items null; computeClusters then only
     * prepares overlays.
     */
    private boolean updateNeeded;
    private LatLngBounds visibleBounds;
    private float zoom;
    private boolean useClustering;
    private Set<MapItem> items;
    private Projection projection;
    private LatLng center;
    private Cluster cluster;
    /**
     * Passed to splitIntoClusters; MarkerManager replaces it through resetLock just before
     * cancelling the task.
     */
    private Object lock = null;

    public MarkerTask(MarkerManager markerManager, Set<MapOverlay> overlays) {
        this.markerManager = markerManager;
        updateNeeded = false;
        this.overlays = overlays;
    }

    public MarkerTask(MarkerManager markerManager, Set<MapItem> items, boolean allowClustering,
                      Set<MapOverlay> overlays) {
        this.markerManager = markerManager;
        this.items = items;
        // Clustering needs permission and a zoom below the current layer group's maximum minus
        // one: with a maximum of 18, zoom 16.5 clusters and zoom 17 does not.
        useClustering = (allowClustering && markerManager.map.getZoom() < MapLayerManager.getInstance()
                .getCurrentGroup().getZoomRange().getMax() - 1);
        updateNeeded = true;
        this.overlays = overlays;
    }

    final boolean isUpdateNeeded() {
        return updateNeeded;
    }

    protected Void computeClusters(Void... params) {
        for (MapOverlay overlay : overlays) {
            markerManager.overlayManager.prepareData(overlay);
        }
        if (updateNeeded) {
            int markerWidth = (int) (MarkerIcons.getIconSize() * 3f);
            LatLng topLeft = projection.fromScreenLocation(new Point(0, 0));
            LatLng bottomRight = projection.fromScreenLocation(new Point(markerWidth, markerWidth));
            LatLngE6 ll_topLeft = new LatLngE6(topLeft);
            LatLngE6 ll_bottomRight = new LatLngE6(bottomRight);
            int lonSpan;
            // Width of three marker icons at the captured zoom, in micro degrees, positive
            // whichever corner lies further east; it sets how close items must be to share a
            // cluster.
            lonSpan = ll_topLeft.lngE6 > ll_bottomRight.lngE6 ? ll_topLeft.lngE6 - ll_bottomRight.lngE6 : ll_bottomRight.lngE6 - ll_topLeft.lngE6;
            DebugLog.error(getClass(), "MarkerWidth = " + markerWidth + " , LonSpan " + lonSpan);
            synchronized (markerManager.clusters) {
                // When clustering is off, each item becomes its own cluster; an empty item set
                // simply adds nothing.
                if (useClustering && items.size() > 0) {
                    cluster = new Cluster(Cluster.WORLD_BOUNDS);
                    List<Cluster> addedClusters = cluster.splitIntoClusters(items, lonSpan, new LatLngE6(center), this, lock);
                    DebugLog.error(getClass(), "Generated " + addedClusters.size() + " clusters");
                } else {
                    for (MapItem item : items) {
                        Cluster newCluster = new SingleCluster(item);
                        markerManager.overlayManager.prepareAll(newCluster.getAdditionalData());
                        // Taken before the add, so the published index equals the cluster's
                        // position in clusters and becomes its key in markers.
                        Integer i = markerManager.clusters.size();
                        if (visibleBounds.contains(newCluster.getCenter())) {
                            publishProgress(i, newCluster);
                        }
                        markerManager.clusters.add(newCluster);
                    }
                    DebugLog.error(getClass(), "Added points without clustering");
                }
            }
            DebugLog.error(getClass(), "CLUSTERING DONE");
        }
        return null;
    }

    public void resetLock() {
        this.lock = new Object();
    }

    @Override
    public void onClusterAdded(final Cluster c) {
        // After cancellation further clusters are neither prepared nor appended to the shared
        // list.
        if (!isCancelled()) {
            markerManager.overlayManager.prepareAll(c.getAdditionalData());
            Integer i = markerManager.clusters.size();
            if (visibleBounds.contains(c.getCenter())) {
                publishProgress(i, c);
            }
            markerManager.clusters.add(c);
        }
    }

    public void applyResults(Void param) {

        for (MapOverlay overlay : overlays) {
            markerManager.overlayManager.updateVisibility(overlay, visibleBounds, zoom);

        }

        // Overlay-only runs leave cluster markers alone; a full run adds markers for visible
        // clusters still missing one and removes markers that fell outside the bounds.
        if (updateNeeded) {
            for (int i = 0; i < markerManager.clusters.size(); i++) {
                Cluster c = markerManager.clusters.get(i);
                if (visibleBounds.contains(c.getCenter())) {
                    if (markerManager.markers.get(i) == null) {
                        markerManager.markers.put(i, markerManager.map.addMarker(c.toMarkerOptions()));
                    }
                } else {
                    Marker async = markerManager.markers.get(i);
                    if (async != null) {
                        async.remove();
                        markerManager.markers.remove(i);
                    }
                }
                markerManager.overlayManager.updateVisibilityAll(c.getAdditionalData(), visibleBounds, zoom);
            }
        }

    }


    @Override
    protected Void doInBackground(Void... params) {
        return computeClusters(params);
    }


    @Override
    public void onPostExecute(Void param) {
        applyResults(param);
    }

    @Override
    protected void onPreExecute() {
        // Bounds, zoom and centre are read once here, so the whole run works against one fixed
        // view even if the map moves meanwhile.
        projection = markerManager.map.getProjection();
        visibleBounds = markerManager.map.getProjectionBounds(projection, markerManager.paddingPx);
        zoom = markerManager.map.getZoom();
        center = markerManager.map.getCenter();
        // A full update starts from an empty marker map and cluster list, which keeps the
        // published indexes aligned with their clusters.
        if (updateNeeded) {
            Iterator<Marker> it;
            for (it = markerManager.markers.values().iterator(); it.hasNext(); ) {
                Marker marker = it.next();
                marker.remove();
            }
            markerManager.markers.clear();
            markerManager.clusters.clear();
        }
    }


    @Override
    protected void onProgressUpdate(Object... values) {
        // Progress arriving after cancellation draws nothing.
        if (!isCancelled()) {
            Integer index = (Integer) values[0];
            Cluster newCluster = (Cluster) values[1];
            markerManager.markers.put(index, markerManager.map.addMarker(newCluster.toMarkerOptions()));
            markerManager.overlayManager.updateVisibilityAll(newCluster.getAdditionalData(), visibleBounds, zoom);
        }
    }

}
