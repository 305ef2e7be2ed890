/*
 * Starts tour-planner screens through a background intent task. A new tour keeps the caller open,
 * while routing an existing tour passes its id and finishes the caller.
 */
package de.mirorix.routing;

import android.app.Activity;

import de.mirorix.application.AppConfig2;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.util.TextHelper;

public class RoutingLauncher {

    public static void startRouting( Activity activity ) {
        RouteIntentTask intentTask = new RouteIntentTask(activity);
        intentTask.attach(activity, new RouteStartCallback(activity));
        intentTask.execute(new String[0]);
    }

    public static boolean canRouteOwnTour(Activity activity, DetailedTourOrPoi detailedTourOrPoi ) {
        // Needs a visible planner, one's own tour with a non-blank activity id, and a caller that
        // is not itself a routing view host.
        return AppConfig2.isTourPlannerVisible() && detailedTourOrPoi.isOwnTour() &&
                TextHelper.isNotBlank(detailedTourOrPoi.getActivityId()) && !(activity instanceof RoutingViewCallbacks);
    }

    public static void startRoutingForTour(Activity activity, DetailedTourOrPoi detailedTourOrPoi) {
        RouteIntentTask iTask = new RouteIntentTask(activity);
        iTask.attach(activity, new RouteFinishCallback(activity));
        iTask.execute(new String[]{detailedTourOrPoi.getId()});
    }
}
