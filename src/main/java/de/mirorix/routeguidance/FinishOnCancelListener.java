/*
 * Finishes the guidance activity as soon as the dialog it listens on is cancelled, for example by
 * the back key.
 */
package de.mirorix.routeguidance;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
	final RouteGuidanceActivity activity;

	FinishOnCancelListener(RouteGuidanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
