/*
 * Switches the guidance panel into its no-GPS state: a warning icon, a message in the unit label,
 * and the distance and next-direction views hidden.
 */
package de.mirorix.routeguidance;

import android.view.View;

import de.mirorix.alpregio.Emsland.R;

class NoGpsSignalRunnable implements Runnable {
	final RouteGuidanceActivity activity;

	NoGpsSignalRunnable(RouteGuidanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.directionImage.setImageResource(R.drawable.routeguidance_warning);
		activity.metersToNextTurn.setVisibility(View.GONE);
		activity.unitOfMetersToNextTurn.setText(R.string.Kein_GPS_Signal);
		activity.nextDirectionLayout.setVisibility(View.GONE);
		// Runs last, after the visibility changes, so the map padding is updated for the changed
		// panel.
		activity.updateMapPadding();
	}
}
