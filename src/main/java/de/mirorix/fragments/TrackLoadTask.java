/*
 * Draws a GPX track on the tracking map fragment. The background job builds marker and polyline
 * options and publishes each one with a code, and onProgressUpdate adds them to the map, the
 * marker manager and the polyline manager. loadTrack starts everything: it sets the track, records
 * the track's length on the fragment and runs the job via runOnPool. The recorded geometry yields
 * a start marker, a coloured path and waypoint markers. The geometry template becomes the main
 * path when there is no geometry, and an overlay otherwise.
 */
package de.mirorix.fragments;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.markers.ArrowPathOverlay;

import java.util.ArrayList;

class TrackLoadTask extends com.drasator.common.AsyncJob<Void, Object, Object> {
  // Codes passed as the first value of publishProgress
  private static final int PROGRESS_MESSAGE_OVERLAY = 1;
  private static final int PROGRESS_MESSAGE_MARKER = 2;
  private static final int PROGRESS_MESSAGE_PATH = 3;

  private GPXTrack track;
  final TrackingMapFragment fragment;

  TrackLoadTask(TrackingMapFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Must be called before any loading, because runLoad reads this track. A null track fails here
   * at getLength.
   */
  public void loadTrack(GPXTrack track) {
    this.track = track;
    fragment.lastTrackLength = this.track.getLength();
    runOnPool(new Void[0]);
  }

  protected Object runLoad(Void... params) {
    // The manager gets the current location before any marker is created from it, for the
    // distances in the snippets.
    fragment.polylineManager.setCurrentLocation(fragment.currentLocation());

    String trackPolyline = this.track.getGeometry();

    // Without a geometry, no start marker, path or waypoints are published, and only the template
    // branch below can draw anything.
    if (trackPolyline != null) {
      // The track's marker is published before the path, and waypoint markers follow the path.
      MarkerOptions endPoint = fragment.polylineManager.createStartMarkerOptions(this.track);
      publishProgress(PROGRESS_MESSAGE_MARKER, endPoint, null);

      PolylineOptions polylineOptions =
          fragment.polylineManager.createColoredTrackOptions(trackPolyline, this.track.getPolylineColor());
      // The track's id travels as the third value and becomes the ArrowPathOverlay id.
      publishProgress(PROGRESS_MESSAGE_PATH, polylineOptions, this.track.getId());

      ArrayList<GPXWaypoint> waypoints = this.track.getGpxItems();
      if (waypoints != null) {
        // isCancelled is checked on every step, so a cancelled job stops publishing further
        // waypoint markers.
        for (int i = 0; i < waypoints.size() && !isCancelled(); i++) {
          GPXWaypoint wp = waypoints.get(i);
          MarkerOptions marker = fragment.polylineManager.createWaypointOptions(wp);
          publishProgress(PROGRESS_MESSAGE_MARKER, marker, null);
        }
      }
    }

    if (this.track.getGeometryTemplate() != null) {
      // The second argument is true exactly when the track has no geometry, the same condition
      // that picks PATH over OVERLAY below.
      PolylineOptions polylineOptions =
          fragment.polylineManager.createTrackOptions(this.track.getGeometryTemplate(),
              this.track.getGeometry() == null);

      // Without a recorded geometry the template is shown as the main path
      if (this.track.getGeometry() == null) {
        publishProgress(PROGRESS_MESSAGE_PATH, polylineOptions, "geometryTemplate");
      } else {
        publishProgress(PROGRESS_MESSAGE_OVERLAY, polylineOptions, "geometryTemplate");
      }
    }
    // The result is always null. onPostExecute works from the polyline manager's state instead.
    return null;
  }

  @Override protected Object doInBackground(Void... os) {
    return runLoad(os);
  }

  /**
   * The progress bar shown here is hidden again in onPostExecute.
   */
  @Override protected void onPreExecute() {
    fragment.progressBar.setVisibility(View.VISIBLE);
  }

  @Override protected void onPostExecute(Object o) {
    fragment.progressBar.setVisibility(View.GONE);

    // The map only recentres when the manager holds markers but no path.
    LatLng endpoint = fragment.polylineManager.getMarkerPosition();
    if (endpoint != null) {
      fragment.getMapController().animateToCenter(endpoint);
    }
  }

  @Override
  protected void onProgressUpdate(Object... values) {
    // values[0] is the code and values[1] the options. values[2] is the TourOrPoi for markers
    // (null as published here) or the String id for paths and overlays.
    Integer msg = (Integer) values[0];
    switch (msg) {
      case PROGRESS_MESSAGE_MARKER:
        MarkerOptions markerOptions = (MarkerOptions) values[1];
        // The marker is added to the map first, and the map marker it returns is registered with
        // the polyline manager together with values[2].
        fragment.polylineManager.addMarker(fragment.getMapController().addMarker(markerOptions),
            (TourOrPoi) values[2]);
        break;

      case PROGRESS_MESSAGE_PATH:
        PolylineOptions pathOptions = (PolylineOptions) values[1];
        String id = (String) values[2];
        // A path goes both into the marker manager as an arrow overlay and onto the map as a
        // polyline, and clustering is restarted in between.
        ArrowPathOverlay path = new ArrowPathOverlay(id, pathOptions.getColor(),
            pathOptions.getPoints());
        fragment.getMarkerManager().addOverlayOrRedraw(path, true);
        fragment.getMarkerManager().startClustering(false);
        fragment.polylineManager.addPolyline(fragment.getMapController().addPolyline(pathOptions));
        // Only the main path moves the camera to the manager's bounds; overlays never do. The
        // second argument is the track's saved-offline flag.
        if (fragment.polylineManager.hasBounds()) {
          fragment.getMapController().animateToBounds(fragment.polylineManager.getBounds(),
              this.track.isSavedOffline());
        }
        break;
      case PROGRESS_MESSAGE_OVERLAY:
        PolylineOptions overlayOptions = (PolylineOptions) values[1];
        String overlayId = (String) values[2];
        ArrowPathOverlay template = new ArrowPathOverlay(overlayId, overlayOptions.getColor(),
            overlayOptions.getPoints());
        fragment.getMarkerManager().addOverlayOrRedraw(template, true);
        fragment.getMarkerManager().startClustering(false);
        fragment.polylineManager.addPolyline(fragment.getMapController().addPolyline(overlayOptions));
        break;
      default:
        break;
    }
  }
}
