/*
 * Host callback that receives the images confirmed in PhotoSelectionConfirmFragment.
 */
package de.mirorix.fragments;

import de.mirorix.bundles.ImageList;

public interface PhotoSelectionListener {
	public abstract void onImagesSelected(ImageList imagesLike);
}
