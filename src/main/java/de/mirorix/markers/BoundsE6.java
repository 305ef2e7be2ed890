package de.mirorix.markers;

/**
 * A rectangle in micro degrees. If the western longitude is greater than the eastern one, the box
 * crosses the 180° meridian.
 */
public class BoundsE6 {

    protected LatLngE6 southwest;
    protected LatLngE6 northeast;

    /**
     * Creates new bounds from the given corners in micro degrees
     *
     * @param southwest The southwestern bound of the Bounds (little latitude,
     *                  little longitude, so to speak :-))
     * @param northeast The northeastern bound of the Bounds (big latitude, big
     *                  longitude)
     */
    public BoundsE6(LatLngE6 southwest, LatLngE6 northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * @return Returns the absolute length of the longitude span covered by these
     * bounds in micro degrees. Takes into account if these bounds
     * span the 180°-meridian/dateline and returns the positive value
     * between both borders.
     */
    public int lngSpan() {
        if (southwest.lngE6 > northeast.lngE6) {
            // Wrapped case: southwest 170° (170000000) and northeast -170° (-170000000) give
            // 360000000 - 170000000 - 170000000 = 20000000, which is 20°.
            return 360000000 + northeast.lngE6 - southwest.lngE6;
        } else {
            return northeast.lngE6 - southwest.lngE6;
        }
    }

    /**
     * Checks if given coordinates lie within these bounds
     *
     * @param ll The geo coordinates to check
     * @return Returns if given position lies within the rectangle represented
     * by these bounds
     */
    public boolean contains(LatLngE6 ll) {
        // Latitude never wraps, so a plain range check applies. Both edges are inclusive, for
        // latitude and longitude alike.
        if (ll.latE6 >= southwest.latE6 && ll.latE6 <= northeast.latE6) {
            if (southwest.lngE6 > northeast.lngE6) {
                // Spanning the 180°-meridian
                if (southwest.lngE6 <= ll.lngE6 || ll.lngE6 <= northeast.lngE6) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Normal case (not spanning the 180°-meridian)
                if (southwest.lngE6 <= ll.lngE6 && ll.lngE6 <= northeast.lngE6) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }
}
