/*
 * Ready when the map is available, the next-direction layout has been found, and it has a positive
 * height, so MapPaddingRunnable can use that height.
 */
package de.mirorix.routeguidance;

import com.drasator.common.Condition;

class NextDirectionLaidOutCondition implements Condition {
    final RouteGuidanceActivity activity;

    NextDirectionLaidOutCondition(RouteGuidanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isReady() {
        return activity.isVisible() && activity.nextDirectionLayout != null && activity.nextDirectionLayout.getHeight() > 0;
    }
}
