package de.mirorix.fragments;

import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;

/**
 * Implemented by the host activity. PhotoSelectionFragment picks it up in onAttach and drops it in
 * onDetach.
 */
public interface PhotoSelectionHost {
	/**
	 * Wird mit einem neu aufgenommenen Bild aufgerufen, wenn Bilder einen Titel benötigen.
	 * @param newImage Das neue Bild
	 */
	void onNewImage(Image newImage);

	/**
	 * Neue Liste (oder geänderter Default-Status) wird dem Owner bereitgestellt
	 * @param imageList Die aktuelle Bilderliste
	 */
	void onImagesUpdated(ImageList imageList);
}
