/*
 * Task callback that hands loaded ActivityData to the host of a TourPlanningFragment, while
 * message and progress handling come from TaskProgressCallback.
 */
package de.mirorix.routing;

import de.mirorix.platform.ActivityData;

class ActivityDataCallback extends TaskProgressCallback<ActivityData> {
    final TourPlanningFragment owner;
    ActivityDataCallback(TourPlanningFragment owner, int resourceId, int resourceIdOnStart) {
        super(owner, resourceId, resourceIdOnStart);
        this.owner = owner;
    }

    @Override
    public void onResult(ActivityData activityData) {
        // Skipped once the fragment has lost its host.
        if (owner.listener != null) {
            owner.listener.showActivity(activityData);
        }
    }
}
