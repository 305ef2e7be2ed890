/*
 * Starts the camera chooser for the owning photo fragment when its button is clicked.
 */
package de.mirorix.fragments;

import android.view.View;

import de.mirorix.images.GalleryIntents;

class TakePictureClickListener implements View.OnClickListener {
	final PhotoSelectionFragment owner;

	TakePictureClickListener(PhotoSelectionFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		GalleryIntents.showCameraChooserFor(owner);
	}
}
