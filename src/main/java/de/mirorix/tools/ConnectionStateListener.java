package de.mirorix.tools;

/**
 * Told by the {@link GeoGamingService} about the state of the game it runs.
 */
public interface ConnectionStateListener {

    /** the tour of the game is to be shown */
    void onBound();

    /** the current station is to be shown (reached) */
    void onUnbound();

    /** a station was loaded */
    void onConnecting();

    /** the game ended */
    void onDisconnecting();
}
