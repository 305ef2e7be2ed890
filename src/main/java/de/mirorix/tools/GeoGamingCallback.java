/*
 * Bridges a collector result to the gaming screen: both outcomes notify the loader with a null
 * argument, and success also refreshes the activity's list with the returned items.
 */
package de.mirorix.tools;

import de.mirorix.api.CategoryUpdateListener;
import de.mirorix.objects.TourOrPoi;

import java.util.Set;

class GeoGamingCallback implements CollectorCallback {
	final GeoGamingActivity activity;
	final CategoryUpdateListener gameLoader;
	
	GeoGamingCallback(GeoGamingActivity activity, CategoryUpdateListener gameLoader) {
		this.activity = activity;
		this.gameLoader = gameLoader;
	}
	
	@Override
	public void onError() {
		gameLoader.onIdDeleted(null);
	}
	
	@Override
	public void onSuccess(Set<TourOrPoi> pois) {
		gameLoader.onIdsDeleted(null);
		activity.refreshList(pois);
	}
}
