package de.mirorix.activities;

import android.content.Intent;

import de.mirorix.application.Services;
import de.mirorix.bundles.MenuTree;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;

class DirectoryPickerResultListener implements DialogActionListener {

	final DirectoryPickerClickListener picker;

	DirectoryPickerResultListener(DirectoryPickerClickListener picker) {
		this.picker = picker;
	}

	@Override
	public boolean onDialogAction(int dialogId, DialogAction action, Intent selection) {
		// Other actions are ignored but still reported as handled.
		if (action == DialogAction.ITEM_SELECTED) {
			MenuTree selected = ItemSelectionIntents.getSelectedItem(selection);
			// The storage choice is read again here, so the matching storage handles the
			// selection.
			if (Services.getStorageSetting().isExternalSelected()) {
				// An item id of -2 resets to the default directory instead of selecting an entry.
				if (selected.getItemId() == -2) {
					picker.activity.useDefaultDirectory();
				}
				else if (picker.activity.externalStorage.selectDirectory(selected)) {
					picker.activity.directoryPreference.setSubText(picker.activity.externalStorage.getDirectoryPath());
					picker.activity.refreshSettings();
				}
				else {
					picker.activity.showNoDirectoryMessage();
				}
			}
			else {
				if (selected.getItemId() == -2) {
					picker.activity.useDefaultDirectory();
				}
				else if (picker.activity.internalStorage.selectDirectory(selected)) {
					picker.activity.directoryPreference.setSubText(picker.activity.internalStorage.getDirectoryPath());
					picker.activity.refreshSettings();
				}
				else {
					picker.activity.showNoDirectoryMessage();
				}
			}
		}
		return true;
	}
}
