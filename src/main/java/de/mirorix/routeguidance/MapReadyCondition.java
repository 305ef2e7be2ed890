/*
 * Ready once the activity's getMap returns non-null, that is, the basemap fragment exists and its
 * map controller reports ready.
 */
package de.mirorix.routeguidance;

import com.drasator.common.Condition;

class MapReadyCondition implements Condition {

    final RouteGuidanceActivity activity;

    MapReadyCondition(RouteGuidanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isReady() {
        return activity.getMap() != null;
    }
}
