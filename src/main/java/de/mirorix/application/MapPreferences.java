/*
 * Stores whether three hints or messages are shown, each kept as an inverted "hide" flag in the
 * MAP_PREFERENCES file.
 */
package de.mirorix.application;

import android.content.Context;

import com.drasator.common.BasePrefs;

public class MapPreferences extends BasePrefs {

    public MapPreferences(Context context) {
        super(context, "MAP_PREFERENCES");
    }

    public void setManualVisible(boolean manualVisible) {
        // Because each hide flag defaults to false, every item reads as visible until a setter
        // hides it. Setters negate on write and getters negate on read.
        putBoolean("PREFERENCE_HIDE_MANUAL", !manualVisible);
    }

    public void setLocationManualVisible(boolean manualVisible) {
        putBoolean("PREFERENCE_HIDE_LOCATION_MANUAL", !manualVisible);
    }

    public boolean isManualVisible() {
        return !getBoolean("PREFERENCE_HIDE_MANUAL", false);
    }

    public void setBadNetworkMessageVisible(boolean badNetworkMessageVisible) {
        putBoolean("PREFERENCE_HIDE_BAD_NETWORK_MESSAGE", !badNetworkMessageVisible);
    }

    public boolean isLocationManualVisible() {
        return !getBoolean("PREFERENCE_HIDE_LOCATION_MANUAL", false);
    }

    public boolean isBadNetworkMessageVisible() {
        return !getBoolean("PREFERENCE_HIDE_BAD_NETWORK_MESSAGE", false);
    }
}
