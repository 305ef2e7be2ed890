/*
 * Handles the answer to the remove-image dialog: only the positive button removes the image, using
 * the index captured when the dialog was opened; every action returns true.
 */
package de.mirorix.fragments;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;

class ImageDeleteConfirmListener implements DialogActionListener {
	final PhotoSelectionFragment owner;

	final int imageIndex;

	ImageDeleteConfirmListener(PhotoSelectionFragment owner, int imageIndex) {
		this.owner = owner;
		this.imageIndex = imageIndex;
	}

	@Override
	public boolean onDialogAction(int taskId, DialogAction action, Intent data) {
		if (action == DialogAction.POSITIVE) {
			PhotoSelectionFragment.deleteImageAt(owner, imageIndex);
		}
		return true;
	}
}
