/*
 * Loads the ids of all offline OOI entries and opens them as a detail list. loadOfflineIds reads
 * the ids from the entry database. openOfflineDetails then finishes the activity if there are
 * none, or starts DetailListTabActivity with the ids and then finishes.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.text.TextUtils;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.saveoffline.OfflineEntryManager;

import java.util.Set;

class OfflineIdsLoadTask extends ActivityProgressTask {
	
	final OfflineEntriesActivity activity;
	
	OfflineIdsLoadTask(OfflineEntriesActivity activity, BaseActivity owner) {
		super(owner);
		this.activity = activity;
	}

	@Override
	protected void onPrepare() {
		activity.finish();
	}
	
	protected Set<String> loadOfflineIds(String... params) {
		OfflineEntryManager dbManager = new OfflineEntryManager(activity);
		dbManager.open();
		
		Set<String> offlineIds = dbManager.getOoiEntryIds();
		
		dbManager.close();
		return offlineIds;
	}
	
	protected void openOfflineDetails(Set<String> finalResult) {
		// Calls the base class's onPostExecute directly, because this class's override routes back
		// into this method.
		super.onPostExecute(finalResult);
		
		if (finalResult == null || finalResult.isEmpty()) {
			activity.finish();
			return;
		}
		
		Intent intent = new Intent(activity, DetailListTabActivity.class);
		intent.putExtra("ACTIVITY_MODE", 15);							
		intent.putExtra("headerText", activity.getString(R.string.Offline_Inhalte));					
		// The ids are passed as one comma-joined string, e.g. {"a1","b2"} becomes "a1,b2" in the
		// set's iteration order.
		intent.putExtra("externalObjectIds", TextUtils.join(",", finalResult));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
		activity.finish();
		// Together with FLAG_ACTIVITY_NO_ANIMATION, this suppresses the transition both into the
		// list and out of this activity.
		activity.overridePendingTransition(0, 0);
	}

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadOfflineIds((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        openOfflineDetails((Set<String>) result);
    }
}
