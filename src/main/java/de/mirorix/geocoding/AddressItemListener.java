/*
 * Bridges the selection dialog back to AddressGeocodingTask: it holds the pruned address list and,
 * on an item selection, passes the address at the chosen index to the listener the task holds at
 * that moment.
 */
package de.mirorix.geocoding;

import android.content.Intent;
import android.location.Address;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;

import java.util.List;

class AddressItemListener implements DialogActionListener {

	final AddressGeocodingTask task;
	final List addresses;
	
	AddressItemListener(AddressGeocodingTask task, List addresses) {
		this.task = task;
		this.addresses = addresses;
	}
	
	@Override
	public boolean onDialogAction(int requestCode, DialogAction action, Intent data) {
		// Cancel and other actions forward nothing; the method returns true for every action.
		if (action == DialogAction.ITEM_SELECTED && task.addressListener != null) {
			task.addressListener.onAddressSelected((Address)addresses.get(ItemSelectionIntents.getSelectedIndex(data)));
		}
		return true;
	}
   
 }
