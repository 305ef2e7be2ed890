/*
 * Loads a tour or POI by id from the API cache on a background thread, then starts guidance on the
 * main thread. A missing result instead shows a long toast. The same activity is used for progress
 * display and as the launch context.
 */
package de.mirorix.routeguidance;

import android.widget.Toast;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.objects.DetailedTourOrPoi;

final class PoiLoadTask extends ActivityProgressTask<String, Void, DetailedTourOrPoi> {
	final BaseActivity activity;

	PoiLoadTask(BaseActivity progressActivity, BaseActivity baseActivity) {
		super(progressActivity);
		this.activity = baseActivity;
	}

	/**
	 * Uses only params[0]; calling with no id throws ArrayIndexOutOfBoundsException.
	 */
	protected DetailedTourOrPoi loadInBackground(String... params) {
		ApiCache instance = ApiCache.getInstance(activity);
		DetailedTourOrPoi poi = instance.getCachedPoi(params[0]);
		// Marks the POI as saved offline when its id is among the cache's offline entries.
		// startGuidance checks this flag to skip the save-offline service check.
		if (poi != null) {
			poi.setSavedOffline(instance.getOfflineEntryIds().contains(
					poi.getId()));
		}
		return poi;
	}

	protected void onPoiLoaded(DetailedTourOrPoi result) {
		// Calls the base onPostExecute explicitly, because onPostExecute is overridden below and
		// the base handling would otherwise be skipped.
		super.onPostExecute(result);
		if (result != null) {
			RouteGuidanceLauncher.startGuidance(activity, result);
		} else {
			Toast.makeText(
					activity,
					R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Both AsyncTask hooks only delegate, so loading and result handling stay in the named methods
	 * above.
	 */
	@Override
	protected DetailedTourOrPoi doInBackground(String... params) {
		return loadInBackground(params);
	}

	@Override
	protected void onPostExecute(DetailedTourOrPoi result) {
		onPoiLoaded(result);
	}
}
