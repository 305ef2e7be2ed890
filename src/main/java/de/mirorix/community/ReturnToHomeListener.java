/*
 * Runs when the result dialog is closed. With finishAfter set, it sets an OK result carrying a
 * refresh intent flagged to clear the top, then finishes the activity; otherwise the activity
 * stays. It returns true for every action.
 */
package de.mirorix.community;

import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.framework.ActivityResults;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;

final class ReturnToHomeListener implements DialogActionListener {

	final boolean finishAfter;
	final BaseActivity activity;

	ReturnToHomeListener(final boolean finishAfter, final BaseActivity activity) {
		this.finishAfter = finishAfter;
		this.activity = activity;
	}

	@Override
	public boolean onDialogAction(final int tag, final DialogAction action, final Intent extras) {
		if (finishAfter) {
			final Intent data = ActivityResults.createRefreshIntent();
			data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ActivityResults.setOkResultWithDataIfCalled(activity, data);
			activity.finish();
		}
		return true;
	}

}
