/*
 * Background task that builds a tour-planner intent: a POI intent for the first string parameter,
 * or a new-tour intent when there is none, returned as the task result.
 */
package de.mirorix.routing;

import android.content.Context;
import android.content.Intent;

import de.mirorix.framework.CallbackProgressTask;
import de.mirorix.navigation.TourPlannerTarget;

class RouteIntentTask extends CallbackProgressTask {
    private Context context;

    public RouteIntentTask(Context context) {
        this.context = context;
    }

    protected Intent buildIntent(String... params) {
        TourPlannerTarget target = new TourPlannerTarget();
        if (params != null && params.length > 0) {
            return target.createPoiIntent(context, params[0]);
        } else {
            return target.createNewTourIntent(context);
        }
    }

    @Override
    protected Object doInBackground(Object[] strings) {
        // The cast needs the task to be executed with a String array, as the launcher does.
        return buildIntent((String[]) strings);
    }
}
