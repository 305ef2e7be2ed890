package de.mirorix.tools;

/**
 * Receives the climbed altitude sum (metres) collected by {@link AltitudeCollector}.
 */
public interface AltitudeListener {

    /** the sum grew */
    void onAltitudeChanged(int altitude);

    /** collecting started; the current sum */
    void onAltitudeStarted(int altitude);

    /** collecting stopped; the current sum */
    void onAltitudeStopped(int altitude);
}
