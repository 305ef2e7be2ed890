/*
 * Dialog listener for the quiz-finished dialog; it always returns true, whatever the action.
 */
package de.mirorix.tools;

import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;

final class SuccessScreenCallback implements DialogActionListener {
	final BaseActivity activity;
	final String gameId;
	
	SuccessScreenCallback(BaseActivity activity, String gameId) {
		this.activity = activity;
		this.gameId = gameId;
	}
	
	@Override
	public boolean onDialogAction(int requestCode, DialogAction action, Intent data) {
		// Only the positive button opens the success screen; negative or other actions just close
		// the dialog.
		if (action == DialogAction.POSITIVE) {
			GameNavigation.openSuccessScreen(activity, gameId);
		}
		return true;
	}
}
