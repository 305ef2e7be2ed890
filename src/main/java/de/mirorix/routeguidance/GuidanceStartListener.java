/*
 * Handles the dialog shown while a tour download is still running. Only the negative button starts
 * guidance anyway; the positive button and any other action close the dialog without starting.
 */
package de.mirorix.routeguidance;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;

class GuidanceStartListener implements DialogActionListener {
	final SaveOfflineConnection connection;

	GuidanceStartListener(SaveOfflineConnection connection) {
		this.connection = connection;
	}

	@Override
	public boolean onDialogAction(int requestCode, DialogAction action,
			Intent data) {
		if (action == DialogAction.NEGATIVE) {
			RouteGuidanceLauncher.startGuidanceActivity(connection.activity,
					connection.poi);
		}
		// Returns true for every action, whether or not guidance was started.
		return true;
	}
}
