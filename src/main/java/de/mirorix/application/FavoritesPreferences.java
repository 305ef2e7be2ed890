/*
 * Keeps a short list of recently viewed object ids as one comma-joined string, plus one-time
 * migration flags, under "ApplicationPreferences", the name DownloadPreferences also uses.
 * addRecentViewedObjectId reads the list, moves the given id to the end and trims the oldest
 * entries, so right after a call the newest id is last. The method is synchronized, so two
 * concurrent read-modify-write cycles on the same instance cannot drop an update.
 */
package de.mirorix.application;

import android.content.Context;
import android.text.TextUtils;

import com.drasator.common.BasePrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FavoritesPreferences extends BasePrefs {

    public FavoritesPreferences(Context context) {
        super(context, "ApplicationPreferences");
    }

    // Removes the oldest entries so that at most nine remain, and returns the removed ones
    private List<String> extractExcessEntries(List<String> list) {
        List<String> excess = new ArrayList<>();
        while (list.size() > 9) {
            excess.add(list.remove(0));
        }
        return excess;
    }

    public void setLoadedCompatibility(boolean loadedCompatibility) {
        putBoolean("favorites_loaded_compatibility", loadedCompatibility);
    }

    public void setConvertedPlannedTours(boolean convertedFavorites) {
        putBoolean("favorites_converted_planned_tours", convertedFavorites);
    }

    public boolean isLoadedCompatibility() {
        return getBoolean("favorites_loaded_compatibility", false);
    }

    public synchronized void addRecentViewedObjectId(String objectId) {
        // Removing the id first means a repeat view moves it to the end instead of adding a second
        // copy.
        List<String> currentList = getRecentViewedObjectIds();
        currentList.remove(objectId);

        // The list is capped at nine before the new id is added, so the stored list holds at most
        // ten ids. Example: with ten stored ids a..j and a new k, a is extracted and k appended,
        // giving b..k.
        List<String> excess = extractExcessEntries(currentList);

        // Any remaining entry equal to an extracted one is also dropped, so a duplicated old id
        // does not outlive the removal of its first copy.
        for (Iterator<String> itr = currentList.iterator(); itr.hasNext(); ) {
            String obj = itr.next();

            if (excess.contains(obj)) {
                itr.remove();
            }
        }

        currentList.add(objectId);
        // Ids must not contain commas, because the list is rebuilt by splitting on them.
        putString("recent_viewed_object_ids", TextUtils.join(",", currentList));
    }

    public void setConvertedRecordedTours(boolean convertedRecordedTours) {
        putBoolean("favorites_converted_recorded_tours", convertedRecordedTours);
    }

    public boolean isConvertedPlannedTours() {
        return getBoolean("favorites_converted_planned_tours", false);
    }

    public void setConvertedOfflineCacheFiles(boolean convertedOfflineCacheFiles) {
        putBoolean("favorites_converted_offline_cache_files", convertedOfflineCacheFiles);
    }

    public boolean isConvertedRecordedTours() {
        return getBoolean("favorites_converted_recorded_tours", false);
    }

    public void setReImportedRecordedTours(boolean reImportedRecordedTours) {
        putBoolean("favorites_re_imported_recorded_tours", reImportedRecordedTours);
    }

    public boolean isConvertedOfflineCacheFiles() {
        return getBoolean("favorites_converted_offline_cache_files", false);
    }

    public boolean isReImportedRecordedTours() {
        return getBoolean("favorites_re_imported_recorded_tours", false);
    }

    public boolean hasRecentViewedObjectIds() {
        return contains("recent_viewed_object_ids");
    }

    public List<String> getRecentViewedObjectIds() {
        // With nothing stored this yields an empty list.
        String storedIds = getString("recent_viewed_object_ids", "");
        if (TextUtils.isEmpty(storedIds)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(storedIds.split(",")));
    }
}
