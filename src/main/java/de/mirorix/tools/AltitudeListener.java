package de.mirorix.tools;

/**
 * Receives the climbed altitude sum (metres) collected by {@link AltitudeTracker2}.
 */
public interface AltitudeListener {

    /** the sum grew */
    void onAltitudeChanged(int altitude);

    /** collecting started; the current sum */
    void onAltitudeStarted(int altitude);

    /** collecting stopped; the current sum */
    void onAltitudeStopped(int altitude);
}
