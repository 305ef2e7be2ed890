/*
 * Opens an image picker from the owning fragment under request code 771;
 * PhotoSelectionFragment.onActivityResult turns the picked URI into a new image.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.view.View;

import de.mirorix.images.GalleryIntents;

class OpenGalleryClickListener implements View.OnClickListener {
	final PhotoSelectionFragment owner;

	OpenGalleryClickListener(PhotoSelectionFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Intent intent = GalleryIntents.createImagePickerIntent();
		owner.startActivityForResult(intent, 771);
	}
}
