/*
 * Forwards a click on NewConditionFragment's date button to its listener's onDeleteRequested, and
 * ignores the click while the listener is null after detach.
 */
package de.mirorix.community;

import android.view.View;

class DateClickListener implements View.OnClickListener {

	final NewConditionFragment	fragment;

	DateClickListener(final NewConditionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		if (this.fragment.listener != null) {
			this.fragment.listener.onDeleteRequested();
		}
	}
}
