/*
 * Applies a choice from a storage directory list. The selected index picks a path string from
 * items, which becomes the activity's storage directory. Other dialog actions are ignored.
 */
package de.mirorix.activities;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;

import java.util.List;

class SettingsFirstSelectionListener implements DialogActionListener {

	final SettingsActivity activity;
	final List items;
	
	SettingsFirstSelectionListener(SettingsActivity activity, List items) {
		this.activity = activity;
		this.items = items;
	}
	
	@Override
	public boolean onDialogAction(int requestCode, DialogAction action, Intent result) {
		if (action == DialogAction.ITEM_SELECTED) {
			int selectedIndex = ItemSelectionIntents.getSelectedIndex(result);
			// The index must be valid for items, so this list must match the entries shown in the
			// dialog.
			activity.setStorageDirectory((String)items.get(selectedIndex));
		}
		return true;
	}
	
}
