/*
 * Forwards a click on NewConditionFragment's location button to its listener's onShareRequested,
 * and ignores the click while the listener is null after detach.
 */
package de.mirorix.community;

import android.view.View;

class LocationClickListener implements View.OnClickListener {

	final NewConditionFragment	fragment;

	LocationClickListener(final NewConditionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		if (this.fragment.listener != null) {
			this.fragment.listener.onShareRequested();
		}
	}
}
