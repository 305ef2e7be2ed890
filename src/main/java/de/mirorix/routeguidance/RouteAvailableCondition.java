/*
 * Reports ready once the activity's direction image view has been assigned, and not ready while it
 * is still null.
 */
package de.mirorix.routeguidance;

import com.drasator.common.Condition;

class RouteAvailableCondition implements Condition {
	final RouteGuidanceActivity activity;

	RouteAvailableCondition(RouteGuidanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean isReady() {
		return activity.directionImage != null;
	}
}
