/*
 * Background task that loads ActivityData for one identifier from a PlatformDataCache built on the
 * owning fragment's context.
 */
package de.mirorix.routing;

import de.mirorix.framework.CallbackProgressTask;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.PlatformDataCache;

class ActivityDataLoadTask extends CallbackProgressTask {
    final TourPlanningFragment owner;
    ActivityDataLoadTask(TourPlanningFragment owner) {
        this.owner = owner;
    }

    protected ActivityData loadActivityData(String... params) {
        PlatformDataCache cache = new PlatformDataCache(owner.getContext());
        // Only the first parameter is read, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        return cache.getActivityData(params[0]);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast throws ClassCastException unless the task was started with a String array.
        return loadActivityData((String[]) params);
    }
}
