/*
 * Forwards a click on the dialog's positive button to notifyListener, ignoring which button and
 * interface were passed.
 */
package de.mirorix.fragments;

import android.content.DialogInterface;

class MapTypeDialogClickListener implements DialogInterface.OnClickListener {

	final MapTypeDialog dialog;

	MapTypeDialogClickListener(final MapTypeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		dialog.notifyListener();
	}
}
