/*
 * Stores where offline map data lives: flags for an additional SD card or a manually chosen
 * directory, their paths, recently used manual directories, and two compat-mode flags. Some
 * setters use BasePrefs helpers, while others edit getPrefs() directly and commit with apply(),
 * which writes asynchronously.
 */
package de.mirorix.application;

import android.content.Context;

import com.drasator.common.BasePrefs;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class OfflineStoragePreferences extends BasePrefs {

    public OfflineStoragePreferences(Context pContext) {
        super(pContext, "preferences_offline_settings");
    }

    public void setUseAdditionalSd(boolean useAdditionalSd) {

        putBoolean("use_additional_sd", useAdditionalSd);
    }

    public void setUseManualDirectory(boolean useManualDirectory) {

        putBoolean("use_manual_directory", useManualDirectory);
    }

    public boolean isUseAdditionalSd() {

        return getBoolean("use_additional_sd", false);
    }

    public String getAdditionalSdDirectory() {

        return getPrefs().getString("additional_sd_directory", (String) null);
    }

    public void setAdditionalSdDirectory(String dir) {

        getPrefs().edit().putString("additional_sd_directory", dir).apply();
    }

    public void setCheckCompatMode(boolean checkCompat) {

        getPrefs().edit().putBoolean("check_compat_mode", checkCompat).apply();
    }

    public void addManualDirectory(String dir) {

        Set<String> recent = getRecentManualDirectories();
        recent.add(dir);

        // All three values go into one edit, so the chosen directory, the recent set and the use
        // flag are applied together. The recent set written here is the filtered set plus dir, so
        // stored entries that lost their database are pruned at this point.
        getPrefs().edit().putString("manual_directory", dir).putStringSet("recent_manual_directories", recent).putBoolean("use_manual_directory", true).apply();
    }

    public void setUseCompatMode(boolean useCompat) {

        getPrefs().edit().putBoolean("use_compat_mode", useCompat).apply();
    }

    /**
     * Either custom location counts; the paths themselves are not checked here.
     */
    public boolean isCustomStorageUsed() {

        return isUseAdditionalSd() || isUseManualDirectory();
    }

    public boolean isUseManualDirectory() {

        return getBoolean("use_manual_directory", false);
    }

    public String getManualDirectory() {

        return getPrefs().getString("manual_directory", (String) null);
    }

    // Only directories that still contain an offline database are returned
    public Set<String> getRecentManualDirectories() {

        // Each entry is checked on disk: it must exist, be a directory and hold an offline.sqlite
        // file. Entries that fail remain stored until the next addManualDirectory.
        final Set<String> dirs = getPrefs().getStringSet("recent_manual_directories", new HashSet());
        HashSet<String> filteredDirs = new HashSet<>();
        for (String dir : dirs) {
            File storageDir = new File(dir);
            if (storageDir.exists() && storageDir.isDirectory() && new File(storageDir, "offline.sqlite").exists()) {
                filteredDirs.add(dir);
            }
        }
        return filteredDirs;
    }

    public boolean isCheckCompatMode() {

        return getPrefs().getBoolean("check_compat_mode", true);
    }

    public boolean isUseCompatMode() {

        return getPrefs().getBoolean("use_compat_mode", false);
    }
}
