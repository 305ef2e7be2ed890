/*
 * Declares eight status accessors: six boolean state checks and two long time values.
 */
package de.mirorix.application;

public interface AppConfig4 {

    boolean isAvailable();

    boolean isConnected();

    boolean isCached();

    long getLastUpdateTime();

    long getExpiryTime();

    boolean isDirty();

    boolean isEnabled();

    boolean isLoaded();

}
