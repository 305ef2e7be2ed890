package de.mirorix.fragments;

import android.content.Context;

import com.drasator.common.AsyncJob;

import de.mirorix.bundles.Tour;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.PlatformDataCache;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RouteStatistics;
import de.mirorix.routing.RoutingApi;
import de.mirorix.routing.RoutingResult;

import java.util.ArrayList;

/**
 * Routes the missing legs of a planned tour's cached plan in the background, then shows the route
 * statistics on the map. Nothing is shown when the activity is unknown or no leg could be routed.
 */
class PlanRouteTask extends AsyncJob<DetailedTourOrPoi, Void, RoutePlan> {
    final MapFragment owner;
    private final Context context;

    PlanRouteTask(MapFragment owner) {
        this.owner = owner;
        this.context = owner.getActivity().getApplicationContext();
    }

    @Override
    protected RoutePlan doInBackground(DetailedTourOrPoi... params) {
        final DetailedTourOrPoi detail = params[0];
        final ActivityData activityData = new PlatformDataCache(context).getActivityData(detail.getActivityId());
        if (activityData == null) {
            return null;
        }
        // The tour works on the cached plan of the detail, so routed legs stay in the cache.
        final Tour tour = new Tour(activityData, detail);
        final RoutePlan plan = tour.getRoutePlan();
        final ArrayList<Integer> missing = plan.getMissingLegIndices(tour.isRoundTour());
        for (int i = 0; i < missing.size() && !isCancelled(); i++) {
            final RoutingResult result = RoutingApi.requestRoutingForPair(tour, plan.getLegEndpoints(missing.get(i)));
            if (result == null) {
                break;
            }
            plan.setLegResult(missing.get(i), result);
        }
        return plan.hasLegs() ? plan : null;
    }

    @Override
    protected void onPostExecute(RoutePlan plan) {
        if (plan != null && owner.isAdded()) {
            owner.showRouteProfileButton(new RouteStatistics(plan));
        }
    }
}
