/*
 * Forwards a click on NewConditionFragment's weather button to its listener's onEditRequested, and
 * ignores the click while the listener is null after detach.
 */
package de.mirorix.community;

import android.view.View;

class WeatherClickListener implements View.OnClickListener {

	final NewConditionFragment	fragment;

	WeatherClickListener(final NewConditionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		if (this.fragment.listener != null) {
			this.fragment.listener.onEditRequested();
		}
	}
}
