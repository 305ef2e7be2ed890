/*
 * Reloads the offline map list whenever an entry is saved offline. This happens only when the
 * activity was opened with type "map" and its loader's status is not PENDING.
 */
package de.mirorix.activities;

import android.os.AsyncTask;

import de.mirorix.util.AppBroadcastReceiver;

class OfflineIntentTypeListener extends AppBroadcastReceiver {
	
	final OfflineEntriesActivity activity;
	
	OfflineIntentTypeListener(OfflineEntriesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSavedOffline(String id) {
		// The id is not used, the complete list is reloaded
		if (activity.getIntent().getStringExtra("type").equals("map") && activity.loader.getStatus() != AsyncTask.Status.PENDING) {
			activity.startOfflineMapsTask();
			activity.loader.execute(new String[0]);
		}
	}
}
