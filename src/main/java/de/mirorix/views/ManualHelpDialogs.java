/*
 * Shows the tour planner and location help dialogs, each only while its visibility preference is
 * set, and writes the dialog results back into those preferences. The show methods open dialog 10
 * or 11 with an OK button and a "don't show again" checkbox that starts checked. The caller must
 * then pass that id, the action and the result intent to handleManualResult. On a positive action
 * it reads the checkbox and stores the inverse as the visibility flag, so leaving the box checked
 * hides that manual next time. Any other id returns false so callers can try other handlers.
 */
package de.mirorix.views;

import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.ItemSelectionIntents;

public class ManualHelpDialogs {

	public static void showTourPlannerManual(final BaseActivity activity) {
		if (Services.getMapPreferences().isManualVisible()) {
			activity.showCustomDialog(
					10,
					AlertDialogFragment
							.builder()
							.setTitle(R.string.Anleitung)
							.setMessage(R.string.map_manual_tourplanner_message)
							.setPositiveButton(R.string.ok)
							.setCancelable(true)
							.setCheckboxText(R.string.Diese_Anleitung_nicht_mehr_anzeigen)
							.setShowCheckbox(true)
							.setCheckboxChecked(true));
		}
	}

	/**
	 * Handles all the dialog results of tour planner and location manual.
	 */
	public static boolean handleManualResult(final int id,
			final DialogAction action, final Intent data) {
		int dialogId = id;
		boolean handled = true;

		switch (dialogId) {
		case 10:
			// Any action other than positive leaves the preference unchanged, so the manual will
			// appear again.
			if (action == DialogAction.POSITIVE) {
				final boolean dontShowAgain = ItemSelectionIntents
						.getCheckboxResult(data);
				Services.getMapPreferences().setManualVisible(!dontShowAgain);
			}
			break;
		case 11:
			if (action == DialogAction.POSITIVE) {
				final boolean dontShowAgain = ItemSelectionIntents
						.getCheckboxResult(data);
				Services.getMapPreferences().setLocationManualVisible(!dontShowAgain);
			}
			break;
		default:
			// An unknown id is reported as not handled; the two known ids always return true,
			// whatever the action.
			handled = false;
		}

		return handled;
	}

	public static void showLocationManual(final BaseActivity activity) {
		if (Services.getMapPreferences().isLocationManualVisible()) {
			activity.showCustomDialog(
					11,
					AlertDialogFragment
							.builder()
							.setTitle(R.string.Anleitung)
							.setMessage(R.string.map_manual_location_message)
							.setPositiveButton(R.string.ok)
							.setCancelable(true)
							.setCheckboxText(R.string.Diese_Anleitung_nicht_mehr_anzeigen)
							.setShowCheckbox(true)
							.setCheckboxChecked(true));
		}
	}

}
