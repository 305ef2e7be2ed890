/*
 * Reads all offline map entries from the entry database and passes them to the activity's
 * presenter. loadMapEntries opens, reads and closes the database in that order, and showMapEntries
 * applies the result.
 */
package de.mirorix.activities;

import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.saveoffline.OfflineEntryManager;
import de.mirorix.saveoffline.OfflineEntryManager.OfflineMapEntry;

import java.util.Set;

class OfflineMapEntriesTask extends ActivityProgressTask {
	
	final OfflineEntriesActivity activity;
	
	OfflineMapEntriesTask(OfflineEntriesActivity activity, BaseActivity owner) {
		super(owner);
		this.activity = activity;
	}
	
	@Override
	protected void onPrepare() {
		activity.finish();
	}
	
	protected Set<OfflineMapEntry> loadMapEntries(String... params) {
		OfflineEntryManager dbManager = new OfflineEntryManager(activity);
		dbManager.open();
		Set<OfflineMapEntry> entries = dbManager.getMapEntries();
		dbManager.close();
		return entries;
	}

	protected void showMapEntries(Set<OfflineMapEntry> finalResult) {
		// The base onPostExecute is called directly, because the override below routes back into
		// this method.
		super.onPostExecute(finalResult);
		activity.getPresenter().addItems(finalResult);
		// Rebuilds the options menu after the entries have been added.
		activity.invalidateOptionsMenu();
	}

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadMapEntries((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        showMapEntries((Set<OfflineEntryManager.OfflineMapEntry>) result);
    }
}
