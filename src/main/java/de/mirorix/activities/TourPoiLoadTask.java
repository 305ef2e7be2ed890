/*
 * Loads a detailed point of interest from the basket store in the background; the callback-based
 * base class passes the result on.
 */
package de.mirorix.activities;

import android.content.Context;

import de.mirorix.api.BasketHelper;
import de.mirorix.api.FavoriteManager;
import de.mirorix.framework.CallbackProgressTask;
import de.mirorix.objects.DetailedTourOrPoi;

class TourPoiLoadTask extends CallbackProgressTask {
    final TourPlanningTabActivity tabActivity;
    private FavoriteManager apiClient;

    public TourPoiLoadTask(final TourPlanningTabActivity mThis, final Context context) {
        tabActivity = mThis;
        // The store is looked up once, when the task is created, using the given context.
        apiClient = BasketHelper.getBasketStore(context);
    }

    protected DetailedTourOrPoi loadPoi(final String... parameters) {
        // Only the first parameter is used as the id; an empty array throws.
        return apiClient.getDetailedPoi(parameters[0]);
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return loadPoi((String[]) params);
    }
}
