/*
 * Deletes the offline entries whose identifiers are passed as parameters, then reads the remaining
 * map entries and passes them to the activity's presenter. The progress message and cancelability
 * come from the constructor.
 */
package de.mirorix.activities;

import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.saveoffline.OfflineEntryManager;
import de.mirorix.saveoffline.OfflineEntryManager.OfflineMapEntry;

import java.util.Set;

class OfflineMapLoadTask extends ActivityProgressTask {
	
	final OfflineEntriesActivity activity;
	
	OfflineMapLoadTask(OfflineEntriesActivity activity, BaseActivity owner, int message, boolean cancelable) {
		super(owner, message, cancelable);
		this.activity = activity;
	}
	
	protected Set<OfflineMapEntry> loadOfflineMaps(String... params) {
		// Delete the given entries, then reload the offline maps
		OfflineEntryManager dbManager = new OfflineEntryManager(activity);
		dbManager.open();
		// Deletion comes before the read, so the returned set no longer holds the deleted entries.
		dbManager.deleteEntries(params);
		Set<OfflineMapEntry> entries = dbManager.getMapEntries();
		dbManager.close();
		return entries;
	}
	
	protected void showOfflineMaps(Set<OfflineMapEntry> finalResult) {
		super.onPostExecute(finalResult);
		activity.getPresenter().addItems(finalResult);
		// Rebuilds the options menu after the list has changed.
		activity.invalidateOptionsMenu();
	}

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadOfflineMaps((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        showOfflineMaps((Set<OfflineEntryManager.OfflineMapEntry>) result);
    }
}
