/*
 * Tour planner actions, each with a label string resource; NONE and CLOSE_TOUR_PLANNER carry 0
 * instead of a resource id.
 */
package de.mirorix.routing;

import de.mirorix.alpregio.Emsland.R;

public enum TourPlannerAction {
	NONE(0), SAVE_TOUR(R.string.Tour_speichern), PUBLISH_TOUR(R.string.Tour_veroeffentlichen), CLOSE_TOUR_PLANNER(0);

	private int labelResId;

	TourPlannerAction(int labelResId) {
		this.labelResId = labelResId;
	}

	public int getLabelResId() {
		return labelResId;
	}
}
