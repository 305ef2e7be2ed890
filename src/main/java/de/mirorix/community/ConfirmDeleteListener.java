/*
 * Handles the answer to the delete-condition confirmation. Only the positive button starts the
 * server delete through CommunityActions.performDeleteCondition, and the listener returns true for
 * every action.
 */
package de.mirorix.community;

import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;

final class ConfirmDeleteListener implements DialogActionListener {

	final String uri;
	final BaseActivity activity;

	ConfirmDeleteListener(final String uri, final BaseActivity activity) {
		this.uri = uri;
		this.activity = activity;
	}

	@Override
	public boolean onDialogAction(final int tag, final DialogAction action, final Intent extras) {
		final boolean wasActionExecuted = action == DialogAction.POSITIVE;
		if (wasActionExecuted) {
			CommunityActions.performDeleteCondition(uri, activity);
		}
		return true;
	}

}
