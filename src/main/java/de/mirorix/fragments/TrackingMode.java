/*
 * Tracking modes, with a fixed cycle order and a test for which ones count as tracking.
 */
package de.mirorix.fragments;

public enum TrackingMode {
    NONE,
    TRACK,
    TRACK_N_ROTATE,
    ROUTE_GUIDANCE;

    /**
     * Cycles NONE to TRACK to TRACK_N_ROTATE and back to NONE; ROUTE_GUIDANCE maps to itself, so
     * this step never leaves it.
     */
    public TrackingMode next() {
        TrackingMode ret;
        switch (this) {
            case NONE:
                ret = TRACK;
                break;
            case TRACK:
                ret = TRACK_N_ROTATE;
                break;
            case TRACK_N_ROTATE:
                ret = NONE;
                break;
            case ROUTE_GUIDANCE:
                ret = ROUTE_GUIDANCE;
                break;
            default:
                ret = NONE;
        }
        return ret;
    }

    public boolean isTracking() {
        return this == TRACK || this == TRACK_N_ROTATE || this == TrackingMode.ROUTE_GUIDANCE;
    }
}
