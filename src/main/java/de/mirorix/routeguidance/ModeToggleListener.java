package de.mirorix.routeguidance;

import android.view.View;

/**
 * Listener for the mode toggle button: switches to the next summary mode and
 * refreshes the statistics display.
 */
class ModeToggleListener implements View.OnClickListener {

	final RouteGuidanceActivity activity;

	ModeToggleListener(RouteGuidanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Cycle to the next mode before relabelling so the labels match.
		activity.summaryMode = activity.summaryMode.next();
		activity.updateSummaryLabels();
		// Statistics are only redrawn once a summary exists.
		if (activity.routeSummary != null) {
			activity.showStatistics(activity.routeSummary);
		}
	}
}
