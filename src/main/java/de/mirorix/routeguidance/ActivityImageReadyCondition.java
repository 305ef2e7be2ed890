/*
 * Reports ready only once the activity's directionImage view has been assigned; showInfo gates
 * OffRouteWarningRunnable on it.
 */
package de.mirorix.routeguidance;

import com.drasator.common.Condition;

class ActivityImageReadyCondition implements Condition {
    final RouteGuidanceActivity activity;

    ActivityImageReadyCondition(RouteGuidanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isReady() {
        return activity.directionImage != null;
    }
}
