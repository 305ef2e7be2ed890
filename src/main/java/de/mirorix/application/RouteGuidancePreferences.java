/*
 * Stores two route guidance switches in ROUTEGUIDANCE_PREFERENCES: text-to-speech, off by default,
 * and wear vibration, on by default.
 */
package de.mirorix.application;

import android.content.Context;

import com.drasator.common.BasePrefs;

public class RouteGuidancePreferences extends BasePrefs {

    public RouteGuidancePreferences(Context context) {
        super(context, "ROUTEGUIDANCE_PREFERENCES");
    }

    public void setTtsEnabled(boolean ttsEnabled) {
        putBoolean("enable_tts", ttsEnabled);
    }

    public void setVibrationWearEnabled(boolean vibrationWearEnabled) {
        putBoolean("enable_vibration_wear", vibrationWearEnabled);
    }

    public boolean isTtsEnabled() {
        return getBoolean("enable_tts", false);
    }

    public boolean isVibrationWearEnabled() {
        return getBoolean("enable_vibration_wear", true);
    }
}
