/*
 * Gson model of a routing attribute covering a range whose integer part is the leg index.
 * fillOrigin stamps it as server-made with the current UTC time, and setLegIndex moves the range
 * onto another leg.
 */
package de.mirorix.routing;

import com.google.gson.annotations.SerializedName;

import de.mirorix.framework.OAModel;
import de.mirorix.util.DateFormats;

@OAModel
public class RoutingAttribute {
    @SerializedName("origin")
    private String origin;
    @SerializedName("origin_datetime")
    private String origin_datetime;
    @SerializedName("from")
    private double from;
    @SerializedName("to")
    private double to;

    public RoutingAttribute() {
    }

    public void fillOrigin() {
        origin = "server";
        origin_datetime = DateFormats.formatIsoUtcMillis(System.currentTimeMillis());
    }

    public int getLegIndex() {
        return (int)from;
    }

    // fractional parts of "from" and "to" as seen on the first call, shifted by the leg index
    private transient Double fromOriginal = null;
    private transient Double toOriginal = null;
    /**
     * Repeated calls do not accumulate, so from 2.25 moved to leg 5 gives 5.25, and then to leg 1
     * gives 1.25. A value of exactly 1.0 is kept whole.
     */
    public void setLegIndex(int legIndex) {
        if (fromOriginal == null)
            fromOriginal = from > 1.0 ? from % 1.0 : from;
        if (toOriginal == null)
            toOriginal = to > 1.0 ? to % 1.0 : to;
        from =  fromOriginal + legIndex;
        to = toOriginal + legIndex;
    }
}
