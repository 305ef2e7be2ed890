/*
 * Stores download-related flags and the paused section under the preferences name
 * "ApplicationPreferences". FavoritesPreferences uses the same name, so keys across both classes
 * must stay distinct.
 */
package de.mirorix.application;

import android.content.Context;

import com.drasator.common.BasePrefs;

public class DownloadPreferences extends BasePrefs {

    public DownloadPreferences(Context context) {
        super(context, "ApplicationPreferences");
    }

    public void setDownloadPaused(int section) {
        putInt("DownloadPaused", section);
    }

    /**
     * The stored key is inverted: passing true stores DontAskAgain = false, so shouldAskAgain then
     * returns true.
     */
    public void setDontAskAgain(boolean askAgain) {
        putBoolean("DontAskAgain", !askAgain);
    }

    public boolean shouldAskAgain() {
        return !getBoolean("DontAskAgain", false);
    }

    public void setShowIntro(boolean showIntro) {
        putBoolean("showIntro", showIntro);
    }

    public boolean isShowIntro() {
        return getBoolean("showIntro", true);
    }

    public int getDownloadPaused() {
        return getInt("DownloadPaused", 0);
    }

    /**
     * Checks whether the key is present, not its value, so a stored section 0 still counts as
     * paused; removing the key is what unpauses.
     */
    public boolean isDownloadPaused() {
        return contains("DownloadPaused");
    }

    public void resetDownloadState() {

        clearDownloadPaused();
        setDontAskAgain(true);
    }

    public void clearDownloadPaused() {
        remove("DownloadPaused");
    }
}
