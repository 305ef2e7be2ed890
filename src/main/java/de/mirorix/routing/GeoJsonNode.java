/*
 * Maps one node of a routing response, named in JSON through Gson, to Android types. A coordinate
 * pair becomes an Address that is then labelled with the node's address text and POI id. The
 * optional next-leg block yields a duration and the routing source. That duration falls back from
 * the explicit millisecond value to the difference of the start and end times.
 */
package de.mirorix.routing;

import android.location.Address;

import com.google.gson.annotations.SerializedName;

import de.mirorix.framework.OAModel;
import de.mirorix.location.AddressUtils;

import java.util.Locale;

@OAModel
public class GeoJsonNode {
    @SerializedName("geo_xy")
    private GeoXy coordinate;
    @SerializedName("address")
    private String addressName;
    @SerializedName("poiId")
    private String poiId;
    @SerializedName("nextleg")
    private NextLeg nextLeg;

    /**
     * Returns null when the node has no coordinate; otherwise a fresh Address from GeoXy gets the
     * feature name and POI id, even when those are null.
     */
    public Address getAddress() {
        Address address = coordinate != null ? coordinate.getAddress() : null;
        if (address != null) {
            address.setFeatureName(addressName);
            AddressUtils.setPoiId(address, poiId);
        }
        return address;
    }

    public NextLeg getNextLeg() {
        return nextLeg;
    }

    @OAModel
    public static class Duration {
        @SerializedName("value_ms")
        private long durationInMilliSeconds;

        public Duration() {
        }

        public long getDurationMillis() {
            return durationInMilliSeconds;
        }
    }

    @OAModel
    public static class GeoXy {
        @SerializedName("x")
        private double longitude;
        @SerializedName("y")
        private double latitude;

        public GeoXy() {
        }

        public Address getAddress() {
            Address address = new Address(Locale.getDefault());
            address.setLongitude(longitude);
            address.setLatitude(latitude);
            return address;
        }

    }

    @OAModel
    public static class NextLeg {
        @SerializedName("time_start")
        private long startTime;
        @SerializedName("time_end")
        private long endTime;
        @SerializedName("duration_ms")
        private Duration duration;
        @SerializedName("routingengine_final")
        private String routingPerformer;

        public NextLeg() {
        }

        public long getDurationMillis() {
            // Prefers the nested duration. Without it, uses end minus start only when both are
            // positive, so 1000 and 4000 give 3000. It gives 0 when either is zero or missing.
            return (duration != null) ? duration.getDurationMillis()
                    : (startTime > 0 && endTime > 0) ? (endTime - startTime) : 0;
        }

        public RouteSource getRoutingPerformer() {
            return RouteSource.fromCode(routingPerformer);
        }
    }
}
