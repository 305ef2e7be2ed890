package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.TourPlanningTabActivity;
import de.mirorix.api.BasketHelper;
import de.mirorix.api.FavoriteManager;
import de.mirorix.api.ApiCache;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.bundles.Tour;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.PlatformDataCache;
import de.mirorix.sync.TourSync;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;
import de.mirorix.util.NetworkUtils;

import java.io.SyncFailedException;

/**
 * NavigationLink to the tourplanner module.
 * Per default a new Tour is created.
 * If an Ooi can be resolved from a given id, then the user
 * will continue with this Poi to plan a new Tour.
 */
public class TourPlannerTarget extends NavigationLink {

	public TourPlannerTarget() {
		super("menu://tourPlanner");
	}

	/**
	 * Builds a fresh tour for the current user's activity, with a new id, and reports this link's
	 * aspect when its uri parses as one.
	 */
	public Intent createNewTourIntent(Context context) {
		PlatformDataCache platformCache = new PlatformDataCache(context);
		ActivityData activityData = platformCache.getActivityData(Services.getRoutingPreferences().getLastActivityId());
		Tour tour = new Tour(activityData, Services.getRoutingPreferences());
		tour.setId(Ooi.createNewId());

		Intent intent = new Intent(context, TourPlanningTabActivity.class);
		intent.putExtra("tour", tour);

		AspectX aspect = AspectX.tryParseUri(uri);
		if (aspect != null) {
			AspectTracker.getInstance().trackAspect(aspect);
		}
		return intent;
	}

	/**
	 * Looks up the object in this order: a freshly synced copy, the basket copy, then the API
	 * cache. Returns null when none has it, so callers must check the result.
	 */
	public Intent createPoiIntent(Context context, String id) {
		FavoriteManager favoriteManager = BasketHelper.getBasketStore(context);

		DetailedTourOrPoi detailedPoi = null;
		if (AppConfig2.hasCommunity()) {
			// Fetches only when online, and only for objects that exist just locally and still
			// wait for sync. A failed fetch falls back to the stored copies.
			if (NetworkUtils.isConnectedOrConnecting()
					&& favoriteManager.isLocalOnly(id)
					&& favoriteManager.isSyncPending(id)) {
				TourSync tourSync = new TourSync(context);
				try {
					detailedPoi = tourSync.fetchTour(id);
				} catch (SyncFailedException e) {
					e.printStackTrace();
				}
			}
		}

		DetailedTourOrPoi basketPoi = favoriteManager.getDetailedPoi(id);
		if (detailedPoi != null) {
			// store the fetched poi as the user has it in the basket
			if (basketPoi != null) {
				favoriteManager.savePlannedPoi(detailedPoi);
			}
		} else {
			detailedPoi = basketPoi;
		}

		if (detailedPoi == null) {
			detailedPoi = ApiCache.getInstance(context).getCachedPoi(id);
		}

		if (detailedPoi != null) {
			PlatformDataCache plannerCache = new PlatformDataCache(context);
			ActivityData activityData = plannerCache.getActivityData(detailedPoi.getActivityId());
			Tour tour = new Tour(activityData, detailedPoi);

			Intent intent = new Intent(context, TourPlanningTabActivity.class);
			intent.putExtra("tour", tour);
			return intent;
		}

		return null;
	}

	/**
	 * The back target and header are ignored; this link always starts a new tour.
	 */
	@Override
	public Intent createIntent(Context context, String headerText, String backTarget) {
		// the back target is not used, a new tour is always created
		return createNewTourIntent(context);
	}

	@Override
	public boolean matches(String uri) {
		return this.uri.equals(uri);
	}

}
