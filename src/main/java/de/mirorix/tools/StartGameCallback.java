/*
 * Dialog listener that reopens the game start view for any dialog action, ignoring request code
 * and data; it always returns true.
 */
package de.mirorix.tools;

import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;

final class StartGameCallback implements DialogActionListener {
	final BaseActivity activity;
	final String gameId;
	
	StartGameCallback(BaseActivity activity, String gameId) {
		this.activity = activity;
		this.gameId = gameId;
	}
	
	@Override
	public boolean onDialogAction(int requestCode, DialogAction action, Intent data) {
		GameNavigation.startGameDetails(activity, gameId);
		return true;
	}
}
