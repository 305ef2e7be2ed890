/*
 * Receiver for switching tracking, clearing the route and switching rotation.
 */
package de.mirorix.fragments;

public interface TrackingListener {
    void setTrackingEnabled(boolean newState);

    void clearRoute();

    void setRotationEnabled(boolean enabled);
}
