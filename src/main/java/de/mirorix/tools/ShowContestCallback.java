/*
 * Dialog listener that opens the game's contest view for any dialog action, ignoring request code
 * and data; it always returns true.
 */
package de.mirorix.tools;

import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;

final class ShowContestCallback implements DialogActionListener {
	final BaseActivity activity;
	final String gameId;
	
	ShowContestCallback(BaseActivity activity, String gameId) {
		this.activity = activity;
		this.gameId = gameId;
	}
	
	@Override
	public boolean onDialogAction(int requestCode, DialogAction action, Intent data) {
		GameNavigation.showContest(activity, gameId);
		return true;
	}
}
