/*
 * Forwards a click on NewConditionFragment's photo button to its listener's onRefreshRequested,
 * and ignores the click while the listener is null after detach.
 */
package de.mirorix.community;

import android.view.View;

class AddPhotoClickListener implements View.OnClickListener {

	final NewConditionFragment	fragment;

	AddPhotoClickListener(final NewConditionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		if (this.fragment.listener != null) {
			this.fragment.listener.onRefreshRequested();
		}
	}
}
