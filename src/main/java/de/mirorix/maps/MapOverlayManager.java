/*
 * Builds Google Maps marker and polyline options for tours, points of interest and GPX waypoints,
 * and keeps track of what has been added to the map. Polylines built with bounds updating widen a
 * running latitude/longitude box, which hasBounds and getBounds expose; markers do not widen it.
 * Created Marker and Polyline objects must be registered back through addMarker and addPolyline.
 * That registration lets clear remove them from the map, getPoi map a tapped marker to its object,
 * and appendPoint extend the first track.
 */
package de.mirorix.maps;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.images.MarkerIcons;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.DistanceFormatter;
import de.mirorix.util.GeoUtils;
import de.mirorix.util.LayoutUtils;
import de.mirorix.util.LocationConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MapOverlayManager {
    /**
     * The bounds start inverted, with min above max, so the first extendBounds call sets all four
     * values to that point; until then hasBounds is false.
     */
    private double minLat = 81;
    private double maxLat = -81;
    private double minLng = 181;
    private double maxLng = -181;
    private Location currentLocation;
    private List<Polyline> polylines = new ArrayList<>();
    /**
     * Insertion-ordered, so getMarkerPosition returns the first marker that was added.
     */
    private HashMap<Marker, TourOrPoi> markerPois = new LinkedHashMap<>();

    private MarkerOptions buildMarkerOptions(double lat, double lng, boolean initBounds) {
        // only the lower bounds are reset to this position
        if (initBounds) {
            minLat = lat;
            minLng = lng;
        }
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(lat, lng));
        Location location = new Location("TourOrPoi");
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The distance is computed once, when the options are built, from whatever
        // setCurrentLocation last stored, so the location must be set first for the snippet to be
        // current.
        String distance = DistanceFormatter.formatDistanceBetween(currentLocation, location);
        markerOptions.snippet(MyApplication.getResourceString(R.string.Entfernung__).concat(" ").concat(distance));
        return markerOptions;
    }

    private PolylineOptions buildPolylineOptions(String polyline, float zIndex, int color, boolean updateBounds) {
        // The width is 6 dp converted to pixels for the device density; the z-index decides which
        // track is drawn on top.
        PolylineOptions options = new PolylineOptions()
                .width(LayoutUtils.dpToPx(MyApplication.getAppContext(), 6.0F))
                .zIndex(zIndex)
                .color(color);
        for (LatLng latLng : GeoUtils.parseLatLngs(polyline)) {
            // Bounds widen point by point: a track through (47.1, 11.0) and (47.4, 11.3) leaves
            // the box covering at least 47.1 to 47.4 in latitude and 11.0 to 11.3 in longitude.
            if (updateBounds) {
                extendBounds(latLng.latitude, latLng.longitude);
            }
            options.add(latLng);
        }
        return options;
    }

    public MarkerOptions createWaypointOptions(GPXWaypoint waypoint) {
        // Passing false leaves the stored bounds unchanged.
        MarkerOptions markerOptions = buildMarkerOptions(waypoint.getLatitude(), waypoint.getLongitude(),
                false);
        markerOptions.title(waypoint.getTitle());
        markerOptions.icon(MarkerIcons.getIcon(null));
        return markerOptions;
    }

    public MarkerOptions createStartMarkerOptions(TourOrPoi tourOrPoi) {
        MarkerOptions markerOptions = buildMarkerOptions(tourOrPoi.getLatitude(), tourOrPoi.getLongitude(), false);
        markerOptions.title(" " + MyApplication.getResourceString(R.string.Startpunkt_der_Tour) + " ");
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.tour_start));
        return markerOptions;
    }

    public PolylineOptions createColoredTrackOptions(String polyline, int color) {
        // Colored tracks always widen the bounds and sit at z-index 2, above plain tracks at 1.5.
        return buildPolylineOptions(polyline, 2, color, true);
    }

    public PolylineOptions createTrackOptions(String polyline, boolean updateBounds) {
        // An alpha of 200 out of 255 makes the default blue track about 78 percent opaque.
        return buildPolylineOptions(polyline, 1.5f, Color.argb(200, 50, 50, 255), updateBounds);
    }

    public TourOrPoi getPoi(Marker marker) {
        return markerPois.get(marker);
    }

    public void extendBounds(double latitude, double longitude) {
        minLat = Math.min(minLat, latitude);
        maxLat = Math.max(maxLat, latitude);
        minLng = Math.min(minLng, longitude);
        maxLng = Math.max(maxLng, longitude);
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void addMarker(Marker marker, TourOrPoi tourOrPoi) {
        markerPois.put(marker, tourOrPoi);
    }

    public void addPolyline(Polyline polyline) {
        polylines.add(polyline);
    }

    public boolean hasMarkers() {
        return markerPois.size() > 0;
    }

    /**
     * Only the first registered polyline is extended; with none registered nothing changes and
     * null is returned. The edited point list is written back with setPoints, which is what
     * updates the drawn line.
     */
    public Polyline appendPoint(Location location) {
        Polyline polyline = null;
        if (polylines.size() > 0) {
            polyline = polylines.get(0);
            List<LatLng> points = polyline.getPoints();
            points.add(LocationConverter.locationToLatLng(location));
            polyline.setPoints(points);
        }
        return polyline;
    }

    /**
     * Removes every registered marker and polyline from the map and forgets them. The bounds box
     * is kept, so it still reflects earlier tracks.
     */
    public void clear() {
        for (Marker marker : markerPois.keySet()) {
            marker.remove();
        }
        markerPois.clear();
        for (Polyline overlay : polylines) {
            overlay.remove();
        }
        polylines.clear();
    }

    public boolean hasBounds() {
        return minLat <= maxLat;
    }

    /**
     * Call only when hasBounds is true: with the initial values the southwest latitude of 81
     * exceeds the northeast latitude of -81, which LatLngBounds rejects.
     */
    public LatLngBounds getBounds() {
        return new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
    }

    /**
     * Gives a position only for a map with markers and no polylines, copying the first marker's
     * coordinates; otherwise returns null.
     */
    public LatLng getMarkerPosition() {
        LatLng position = null;
        if (polylines.size() == 0 && hasMarkers()) {
            Marker marker = markerPois.keySet().iterator().next();
            position = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
        }
        return position;
    }

}
