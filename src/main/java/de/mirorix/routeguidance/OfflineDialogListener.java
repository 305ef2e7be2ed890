/*
 * Handles the hint dialog that offers offline saving before guidance. Positive opens the
 * save-offline screen without starting guidance; negative starts guidance right away; any other
 * action does nothing.
 */
package de.mirorix.routeguidance;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;

class OfflineDialogListener implements DialogActionListener {
	final SaveOfflineConnection connection;

	OfflineDialogListener(SaveOfflineConnection connection) {
		this.connection = connection;
	}

	@Override
	public boolean onDialogAction(int requestCode, DialogAction action,
			Intent data) {
		switch (action) {
		case POSITIVE:
			RouteGuidanceLauncher.showOfflineDialog(connection.activity);
			break;
		case NEGATIVE:
			RouteGuidanceLauncher.startGuidanceActivity(connection.activity,
					connection.poi);
			break;
		default:
			break;
		}
		// True is returned for every action.
		return true;
	}
}
