/*
 * Finishes the given AugmentedReality activity when the dialog it listens to is cancelled.
 */
package de.mirorix.augmentedreality;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {

	final AugmentedReality outer;

	FinishOnCancelListener(AugmentedReality outer) {
		this.outer = outer;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.outer.finish();
	}
}
