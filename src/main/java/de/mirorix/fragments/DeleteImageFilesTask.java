/*
 * Deletes the files behind a batch of images off the main thread; PhotoSelectionFragment hands it
 * to AsyncRunner after removing those images from its list.
 */
package de.mirorix.fragments;

import android.net.Uri;

import de.mirorix.bundles.Image;
import de.mirorix.images.BitmapEncoder;

import java.util.List;

class DeleteImageFilesTask implements Runnable {
	final PhotoSelectionFragment owner;
	final List<Image> images;

	DeleteImageFilesTask(PhotoSelectionFragment owner, List<Image> images) {
		this.owner = owner;
		this.images = images;
	}

	@Override
	public void run() {
		for (Image image : images) {
			Uri uri = image.getUri();
			// Images without a URI have no file to delete and are skipped.
			if (uri != null) {
				BitmapEncoder.deleteFile(uri);
			}
		}
	}
}
