/*
 * Entry points for route guidance from detail screens. Given a loaded tour, it starts
 * RouteGuidanceActivity directly when offline data exists or offline mode is on. Otherwise it
 * binds SaveOfflineService, and SaveOfflineConnection picks the dialog, whose listeners call back
 * into startGuidanceActivity or showOfflineDialog.
 */
package de.mirorix.routeguidance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.routing.RoutingViewCallbacks;
import de.mirorix.saveoffline.SaveOfflineLauncher;
import de.mirorix.saveoffline.SaveOfflineService;

/**
 * Static helper for starting route guidance from POI detail screens.
 * Handles offline checks, service binding, and activity launching.
 */
public class RouteGuidanceLauncher {

	public static void startGuidance(BaseActivity activity, DetailedTourOrPoi poi) {
		// Skips the download check when the tour is already stored offline or the app runs in
		// offline mode.
		if (poi.isSavedOffline() || Services.getViewPreferences().isOfflineModeEnabled()) {
			startGuidanceActivity(activity, poi);
		} else {
			bindSaveOfflineService(activity, poi);
		}
	}

	public static void loadPoi(BaseActivity activity, String poiId) {
		// A null id is ignored silently: no task runs and no message is shown.
		if (poiId != null) {
			PoiLoadTask task = new PoiLoadTask(activity, activity);
			task.execute(poiId);
		}
	}

	public static boolean isGuidanceAvailable(Context context,
			DetailedTourOrPoi poi) {
		// All four checks must hold. Because of short-circuiting, the poi is never queried when
		// navigation is not included. Guidance is never offered from a context that implements
		// RoutingViewCallbacks.
		return AppConfig2.isNavigationIncluded()
				&& poi.isTour()
				&& poi.hasGeometry()
				&& !(context instanceof RoutingViewCallbacks);
	}

	static void startGuidanceActivity(Activity activity,
			DetailedTourOrPoi poi) {
		Intent intent = new Intent(activity, RouteGuidanceActivity.class);
		// Passes the route as a bundle under "guidanceinput" and the tour title under
		// "headerText".
		intent.putExtra("guidanceinput", RouteData.bundleFromTour(poi));
		intent.putExtra("headerText", poi.getTitle());
		activity.startActivity(intent);
	}

	static void showOfflineDialog(BaseActivity activity) {
		SaveOfflineLauncher.startSaveOffline(activity, false);
	}

	private static void bindSaveOfflineService(BaseActivity activity,
			DetailedTourOrPoi poi) {
		// BIND_AUTO_CREATE creates the service if needed. The decision continues asynchronously in
		// SaveOfflineConnection.onServiceConnected.
		activity.bindService(new Intent(activity, SaveOfflineService.class),
				new SaveOfflineConnection(activity, poi),
				Context.BIND_AUTO_CREATE);
	}
}
