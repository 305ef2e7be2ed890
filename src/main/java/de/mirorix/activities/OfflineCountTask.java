/*
 * Counts saved offline entries by type and shows the map and OOI totals on the settings buttons.
 * loadOfflineCounts opens the entry database, counts and closes it, and showOfflineCounts then
 * applies the result.
 */
package de.mirorix.activities;

import com.drasator.common.AsyncJob;

import de.mirorix.saveoffline.OfflineEntryManager;
import de.mirorix.util.DebugLog;

import java.util.Map;

class OfflineCountTask extends AsyncJob {

	final SettingsActivity activity;
	
	OfflineCountTask(SettingsActivity activity) {
		this.activity = activity;
	}
	
	protected Map<String, Integer> loadOfflineCounts(Void... params) {
		OfflineEntryManager dbManager = new OfflineEntryManager(activity);
		dbManager.open();
		Map<String, Integer> resultCounts = dbManager.countEntriesByType();
		dbManager.close();
		return resultCounts;
	}
	
	protected void showOfflineCounts(Map<String, Integer> resultCounts) {
		DebugLog.error(this.getClass(), "RESULT == null ? " + (resultCounts == null));
		// A null result or a missing "map" or "ooi" key shows 0 on that button, so a null map sets
		// both buttons to zero.
		activity.applyButtonCount(activity.entriesMapButton, (resultCounts != null && resultCounts.containsKey("map")) ? resultCounts.get("map") : 0);
		activity.applyButtonCount(activity.entriesOoiButton, (resultCounts != null && resultCounts.containsKey("ooi")) ? resultCounts.get("ooi") : 0);
	}

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadOfflineCounts((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        showOfflineCounts((Map<String, Integer>) result);
    }
}
