/*
 * Gson model of the routing options sent with a request: cost function, average speed, icon name,
 * bike and rail flags, public transport mode and engine list. One factory fills it from a recorded
 * GPX track, with a fixed track engine, the track's speed and no cost function. The other fills it
 * from a planned tour, with an engine list and the way options' type and speed. Both turn off
 * bike, rail and public transport.
 */
package de.mirorix.routing;

import com.google.gson.annotations.SerializedName;

import de.mirorix.bundles.Tour;
import de.mirorix.framework.OAModel;
import de.mirorix.objects.GPXTrack;
import de.mirorix.platform.TourActivity;

@OAModel
public class RoutingSetting {

    @SerializedName( "routingstyle" )
    private String costFunction;
    @SerializedName( "speed_kmh" )
    private float averageSpeedKmh;
    @SerializedName( "datatype_name" )
    private String iconName;
    @SerializedName( "withbike" )
    private boolean withBike;
    @SerializedName( "railonly" )
    private boolean railOnly;
    @SerializedName( "publictransport" )
    private String publicTransport;
    @SerializedName( "routingengine" )
    private String routingPerformers;

    public static RoutingSetting fromGpx(TourActivity activity, GPXTrack track) {
        RoutingSetting settings = new RoutingSetting();
        settings.routingPerformers = "gpx_trk";
        settings.iconName = activity.getIconNameOrDefault();
        settings.averageSpeedKmh = (float) track.getAverageSpeed();
        settings.publicTransport = "none";
        settings.withBike = false;
        settings.railOnly = false;
        return settings;
    }

    public static RoutingSetting fromRouting( Tour tour ) {
        RoutingSetting settings = new RoutingSetting();
        settings.routingPerformers = "outdooractive,osrm";
        // getCostFunction recognises only the four strings in its switch; any other key reads back
        // as WayNetwork.
        settings.costFunction = tour.getWayOptions().getWayType().getAlternateKey();
        settings.iconName = tour.getActivity().getIconNameOrDefault();
        settings.averageSpeedKmh = tour.getWayOptions().getSpeed();
        settings.publicTransport = "none";
        settings.withBike = false;
        settings.railOnly = false;
        return settings;
    }

    public RoutingSetting() {
    }

    public String getIconName() {
        return iconName;
    }

    /**
     * Null or an unmatched string yields WayNetwork, so "flat" gives FlatWay and "steep" gives
     * WayNetwork.
     */
    public WayType getCostFunction() {
        WayType type = WayType.WayNetwork;
        if (costFunction != null) {
            switch (costFunction) {
                case "network":
                    type = WayType.WayNetwork;
                    break;
                case "short":
                    type = WayType.ShortWay;
                    break;
                case "fast":
                    type = WayType.FastWay;
                    break;
                case "flat":
                    type = WayType.FlatWay;
                    break;
            }
        }
        return type;
    }

    public float getSpeed() {
        return averageSpeedKmh;
    }
}
