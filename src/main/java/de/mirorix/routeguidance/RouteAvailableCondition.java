package de.mirorix.routeguidance;

import com.drasator.common.h;

class RouteAvailableCondition implements h {
	final RouteGuidanceActivity activity;

	RouteAvailableCondition(RouteGuidanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean a() {
		// This is true once the activity's direction image view has been set.
		return activity.directionImage != null;
	}
}
