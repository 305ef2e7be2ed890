/*
 * Applies the item chosen in the storage directory dialog. It reads the same additional SD
 * preference as DirectoryPickerClickListener, so the item goes to the builder that built the shown
 * menu unless the preference changed in between.
 */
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
		// Only item selections are acted on; any other action is ignored but still reported as
		// handled by returning true.
		if (action == DialogAction.ITEM_SELECTED) {
			MenuTree selected = ItemSelectionIntents.getSelectedItem(selection);
			if (Services.getOfflineStoragePreferences().isUseAdditionalSd()) {
				// An item id of -2 (external storage) asks which storage root to use. An entry that
				// selects nothing yet (-4, add a directory) opens the directory chooser.
				if (selected.getItemId() == -2) {
					picker.activity.pickStorageDirectory();
				}
				else if (picker.activity.storageMenuBuilder.selectStorage(selected)) {
					picker.activity.directoryButton.setSubText(picker.activity.storageMenuBuilder.getStorageLabel());
					picker.activity.refreshOfflineSize();
				}
				else {
					picker.activity.startUpdate();
				}
			}
			else {
				if (selected.getItemId() == -2) {
					picker.activity.pickStorageDirectory();
				}
				else if (picker.activity.storageTreeBuilder.applySelection(selected)) {
					picker.activity.directoryButton.setSubText(picker.activity.storageTreeBuilder.getStorageLabel());
					picker.activity.refreshOfflineSize();
				}
				else {
					picker.activity.startUpdate();
				}
			}
		}
		return true;
	}
}
