/*
 * Remembers search filter choices for one TreeType, each in its own preferences file: the selected
 * category, the selected region, and a most-recent-first list of searched regions with optional
 * restrictions. addLastSearched writes that list as one string, and getLastSearchedRegions parses
 * it back against the regions the caller supplies.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.objects.GeocoderRegion;
import de.mirorix.objects.Region;
import de.mirorix.objects.TreeType;
import de.mirorix.util.DebugLog;

import com.drasator.common.BasePrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchFilterPreferences extends BasePrefs {

    public SearchFilterPreferences(Context context, TreeType treeType) {
        super(context, "preferences_ww_filter_" + treeType.name());
    }

    // Entries are stored as "id_restriction" joined by "&"
    public List<Region> getLastSearchedRegions(List<Region> regions) {
        List<Region> lastSearchedRegion = new ArrayList<>();
        String pref = getString("last_searched", "");
        final String[] lastSearchItems = pref.split("&");
        DebugLog.error(getClass(), "lastSearchItems: " + Arrays.toString(lastSearchItems));
        for (int i = 0; i < lastSearchItems.length; i++) {
            // Ids and restrictions must not contain "_" or "&", and any part after a second
            // underscore is ignored. An empty stored value splits into one empty item, which is
            // skipped.
            final String[] parts = lastSearchItems[i].split("_");
            if (parts.length <= 0 || parts[0].length() <= 0) {
                continue;
            }
            final String restriction = parts.length > 1 ? parts[1] : null;
            // Only ids found in the given regions come back, in stored order, each wrapped with
            // its restriction. Unknown ids are dropped silently.
            for (Region region : regions) {
                if (region.getId().equals(parts[0])) {
                    lastSearchedRegion.add(new GeocoderRegion(region, restriction));
                    break;
                }
            }
        }
        return lastSearchedRegion;
    }

    public String getSelectedCategoryIds() {
        return getString("selected_category_ids", (String) null);
    }

    public String getSelectedCategoryName() {
        return getString("selected_category_name", (String) null);
    }

    public void setSelectedCategory(String ids, String name) {
        getPrefs().edit().putString("selected_category_ids", ids).putString("selected_category_name", name).apply();
    }

    public String getSelectedRegionId() {
        return getString("selected_region_id", (String) null);
    }

    public void setSelectedRegion(String id, String name) {
        getPrefs().edit().putString("selected_region_id", id).putString("selected_region_name", name).apply();
    }

    public String getSelectedRegionName() {
        return getString("selected_region_name", (String) null);
    }

    public void addLastSearched(String id, String restrictionId) {
        Set<String> ids = new HashSet<>();
        String pref = getPrefs().getString("last_searched", "");
        final String[] lastSearchItems = pref.split("&");
        StringBuilder b = new StringBuilder();
        b.append(id);
        ids.add(id);
        // An empty restriction is treated like null, so only the id is stored.
        if (restrictionId != null && restrictionId.length() > 0) {
            b.append("_").append(restrictionId);
        }
        // Scanning at most the first 19 stored items keeps the list at 20 entries with the new one
        // in front, and ids already written are skipped. Example: if "a&b_r" is stored, adding "b"
        // with no restriction yields "b&a", dropping b's old restriction.
        for (int i = 0; i < lastSearchItems.length && i < 19; i++) {
            final String[] parts = lastSearchItems[i].split("_");
            if (parts.length <= 0 || parts[0].length() <= 0) {
                continue;
            }
            final String part = parts[0];
            if (!ids.contains(part)) {
                final String restriction = parts.length > 1 ? parts[1] : null;
                b.append("&").append(part);
                ids.add(part);
                if (restriction != null) {
                    b.append("_").append(restriction);
                }
            }
        }
        getPrefs().edit().putString("last_searched", b.toString()).apply();
        DebugLog.error(getClass(), "Stored: " + b.toString());
    }
}
