/*
 * Stores app-wide settings in the shared "ApplicationPreferences" store through the BasePrefs get
 * and put helpers. These are a rotating splash index, update and update-check timestamps, per-tree
 * freshness stamps, a first-run flag, the stored version code and a usage-tracing string. The
 * splash rotation reads and then rewrites its own key on each call. isOutdated and markUpdated
 * share one key per prefix and tree type, so a check is followed by a mark once the data has been
 * refreshed.
 */
package de.mirorix.application;

import android.content.Context;

import com.drasator.common.BasePrefs;

import de.mirorix.objects.TreeType;

public class AppPreferences extends BasePrefs {

    public AppPreferences(Context context) {
        super(context, "ApplicationPreferences");
    }

    /**
     * Returns the stored index, or 0 once it has gone past the last valid slot, and stores
     * result+1 for the next call. Example with splashCount 3: stored values 0, 1 and 2 return 0, 1
     * and 2; stored 3 is greater than 2, so it returns 0 and stores 1. With splashCount 0 every
     * call returns 0.
     */
    public int nextSplashIndex(int splashCount) {
        int result = getInt("NextSplashIndex", 0);
        if (result > splashCount - 1) {
            result = 0;
        }
        putInt("NextSplashIndex", result + 1);
        return result;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        putLong("lastUpdateTime", lastUpdateTime);
    }

    public long getLastUpdateTime() {
        return getLong("lastUpdateTime", 0L);
    }

    public boolean isOutdated(String prefix, TreeType treeType) {
        // The key is prefix, "_" and the enum constant name. An unset key reads as 0, so a tree
        // that was never marked always counts as outdated.
        long lastTime = getLong(prefix.concat("_").concat(treeType.name()), 0L);
        // Outdated means more than 12 hours (43,200,000 ms) have passed since markUpdated stored
        // its time.
        return System.currentTimeMillis() - lastTime > 1000L * 3600 * 12;
    }

    public void markUpdated(String prefix, TreeType treeType) {
        putLong(prefix.concat("_").concat(treeType.name()), System.currentTimeMillis());
    }

    public boolean isVirgin() {
        return getBoolean("virgin", true);
    }

    public void setVirgin(boolean virgin) {
        putBoolean("virgin", virgin);
    }

    public int getVersionCode() {
        return getInt("version_code", -1);
    }

    public void setVersionCode(int versionCode) {
        putInt("version_code", versionCode);
    }

    public boolean isCheckForUpdate() {
        return getBoolean("checkForUpdate", true);
    }

    public void setCheckForUpdate(boolean checkForUpdate) {
        putBoolean("checkForUpdate", checkForUpdate);
    }

    public void setLastUpdateCheckTime(long lastUpdateCheckTime) {
        putLong("lastUpdateCheckTime", lastUpdateCheckTime);
    }

    public boolean isUpdateCheckDue() {
        // The check is due once more than 24 hours (86,400,000 ms) have passed since the stored
        // check time. With nothing stored, the default 0 makes it due at once.
        return getLong("lastUpdateCheckTime", 0L) + 24 * 3600 * 1000L < System.currentTimeMillis();
    }

    public void setUsageTracing(String usage_tracing) {
        this.putString("usage_tracing", usage_tracing);
    }

    public String getUsageTracing() {
        return this.getString("usage_tracing", "[]");
    }
}
