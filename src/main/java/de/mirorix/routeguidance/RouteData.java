package de.mirorix.routeguidance;

import android.os.Bundle;

import de.mirorix.maps.OoiLayerInfo;
import de.mirorix.maps.RouteSummary;
import de.mirorix.objects.DetailedTourOrPoi;

import java.util.ArrayList;

/**
 * A class that contains information about a route and offers means to represent it as a Bundle.
 */
public class RouteData {
    /**
     * toBundle and fromBundle must use identical keys. A key that does not match reads back as the
     * Bundle default: false, 0.0 or null.
     */
    private boolean offline;
    private double overallDistance;
    private double overallTime;
    private String geometry;
    private String tourId;
    private String title;
    private ArrayList<Crossing> crossings;
    private OoiLayerInfo layerInfo;

    /**
     * Initializes a new instance of the {@link RouteData}.
     */
    private RouteData() {
    }

    /**
     * Returns a {@link Bundle} containing route data from a given {@link RouteSummary}.
     *
     * @param routeSource   A RouteSummary to create the Bundle from.
     * @return              A new instance of the {@link Bundle} class.
     */
    public static Bundle bundleFromRouteSource(RouteSummary routeSource) {
        RouteData data = new RouteData();
        data.offline = false;
        data.overallDistance = routeSource.getLegDistance();
        data.overallTime = routeSource.getLegDurationMinutes();
        // Here the geometry field is filled from the route name.
        data.geometry = routeSource.getRouteName();
        // No tour ID is set, so hasTourId() is false for routes built this way.
        data.tourId = null;
        data.title = null;
        data.layerInfo = null;
        data.crossings = routeSource.getCrossings();
        return data.toBundle();
    }

    /**
     * Returns a {@link Bundle} containing route data from a given {@link DetailedTourOrPoi}.
     *
     * @param poi   A DetailedTourOrPoi to create the Bundle from.
     * @return      A new instance of the {@link Bundle} class.
     */
    public static Bundle bundleFromTour(DetailedTourOrPoi poi) {
        RouteData data = new RouteData();
        data.offline = poi.isSavedOffline();
        data.geometry = poi.getGeometry();
        data.overallDistance = poi.getLength();
        data.overallTime = poi.getTime();
        data.tourId = poi.getId();
        data.title = poi.getTitle();
        data.layerInfo = new OoiLayerInfo(poi);
        // Crossings stay null here, so RouteLoadTask fetches them for the geometry.
        return data.toBundle();
    }

    /**
     * Returns a RouteData instance containing informations from a given {@link Bundle}.
     *
     * @param data  The bundle to create the route data from.
     * @return      A new RouteData instance containing data from the given bundle.
     */
    public static RouteData fromBundle(Bundle data) {
        RouteData routeData = new RouteData();
        routeData.offline = data.getBoolean("offline");
        routeData.overallDistance = data.getDouble("overalldistance");
        routeData.overallTime = data.getDouble("overalltime");
        routeData.geometry = data.getString("geometry");
        routeData.tourId = data.getString("tourid");
        routeData.title = data.getString("title");
        routeData.layerInfo = data.getParcelable("ooi_layer_info");
        routeData.crossings = data.getParcelableArrayList("crossings");
        return routeData;
    }

    /**
     * RouteLoadTask stores fetched crossings through this, on the same instance it then hands to
     * the tracker.
     */
    public void setCrossings(ArrayList<Crossing> crossings) {
        this.crossings = crossings;
    }

    /**
     * @return  Whether the route is offline.
     */
    public boolean isOffline() {
        return offline;
    }

    /**
     * @return  The overall distance of the route.
     */
    public double getOverallDistance() {
        return overallDistance;
    }

    /**
     * @return  The overall time of the route in minutes.
     */
    public double getOverallTime() {
        return overallTime;
    }

    /**
     * @return  The geometry of the route.
     */
    public String getGeometry() {
        return geometry;
    }

    /**
     * @return  Indicates whether the target route is a tour or not.
     */
    public boolean hasTourId() {
        return tourId != null;
    }

    /**
     * @return  The tour ID if the target route is a tour.
     */
    public String getTourId() {
        return tourId;
    }

    /**
     * @return  The title of the route.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return  The OOI layer info.
     */
    public OoiLayerInfo getLayerInfo() {
        return layerInfo;
    }

    /**
     * @return  Indicates whether there is crossing information.
     */
    public boolean hasCrossings() {
        // Null means unknown. An empty list still counts as present and prevents fetching.
        return crossings != null;
    }

    /**
     * @return  Retrieves crossing information.
     */
    public ArrayList<Crossing> getCrossings() {
        return crossings;
    }

    /**
     * Converts the route data to a {@link Bundle} to pass it to other activities in an intent.
     *
     * @return
     *      The {@link Bundle} object of the route data.
     */
    protected Bundle toBundle() {
        Bundle extras = new Bundle();
        extras.putBoolean("offline", offline);
        extras.putDouble("overalldistance", overallDistance);
        extras.putDouble("overalltime", overallTime);
        extras.putString("geometry", geometry);
        extras.putString("tourid", tourId);
        extras.putString("title", title);
        extras.putParcelable("ooi_layer_info", layerInfo);
        // Null crossings are left out, so fromBundle reads null and hasCrossings() stays false.
        if (crossings != null) {
            extras.putParcelableArrayList("crossings", crossings);
        }
        return extras;
    }
}
