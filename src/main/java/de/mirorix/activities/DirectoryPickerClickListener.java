/*
 * On click, opens the storage directory dialog. Its menu comes from the activity's
 * storageMenuBuilder when the additional SD preference is on, and from storageTreeBuilder
 * otherwise. The choice is handled by DirectoryPickerResultListener.
 */
package de.mirorix.activities;

import android.view.View;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.fragments.AlertDialogFragment;

class DirectoryPickerClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	DirectoryPickerClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showDialogWithListener(AlertDialogFragment.builder()
			.setTitleId(R.string.Verzeichnis_waehlen)
			.setCancelable(true)
			.setMenuTree(Services.getOfflineStoragePreferences().isUseAdditionalSd() ? activity.storageMenuBuilder.buildStorageMenu() : activity.storageTreeBuilder.buildStorageMenu()),
			new DirectoryPickerResultListener(this));
	}
}
