/*
 * Turns the app's two broadcast actions into calls on overridable hooks. onReceive checks the
 * action and its extras, then calls onSavedOffline or onTourIdChanged, both of which do nothing by
 * default. Subclasses override the hooks they need and register with the filter from
 * createIntentFilter.
 */
package de.mirorix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class AppBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_TOUR_ID_CHANGED = "de.mirorix.intent.action.TOUR_ID_CHANGED";
	public static final String ACTION_SAVED_OFFLINE = "de.mirorix.intent.action.SAVED_OFFLINE";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_OLD_ID = "old_id";

	public IntentFilter createIntentFilter(String... topics) {
		final IntentFilter filter = new IntentFilter();
		// The filter matches exactly the two actions that onReceive handles.
		filter.addAction(ACTION_SAVED_OFFLINE);
		filter.addAction(ACTION_TOUR_ID_CHANGED);
		return filter;
	}

	public void onSavedOffline(String id) {

	}

	public void onTourIdChanged(String oldId, String id) {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action != null) {
			DebugLog.debug(getClass(), "Broadcast: received " + action);
			// A saved-offline broadcast without an "id" extra is ignored.
			if (ACTION_SAVED_OFFLINE.equals(action) && intent.hasExtra(EXTRA_ID)) {
				onSavedOffline(intent.getStringExtra(EXTRA_ID));
			} else if (ACTION_TOUR_ID_CHANGED.equals(action)) {
				final String oldId = intent.getStringExtra(EXTRA_OLD_ID);
				final String id = intent.getStringExtra(EXTRA_ID);
				// Only a real change reaches the hook: both IDs must be present and must differ,
				// so a change from "a" to "a" is dropped.
				if (id != null && oldId != null && !id.equals(oldId)) {
					onTourIdChanged(oldId, id);
				}
			}
		}
	}
}
