package de.mirorix.tools;

/**
 * Receives the GPS altitude from {@link AltitudeTracker}.
 */
public interface ActivityTimerListener {

    /** a new altitude in metres (-12000 = no altitude) */
    void onTimeChanged(long altitude);

    /** GPS is not available */
    void clearRoute();

    /** a location without altitude arrived */
    void onAltitudeMissing();
}
