package de.mirorix.images;

/**
 * Interface for a data source that provides image details for galleries: titles and descriptions for
 * each image.
 */
public interface GalleryDataSource {
	/** Get image titles */
	String[] getItemTitles(int defaultResourceId);

	/** Get image descriptions */
	String[] getItemDescriptions(int defaultResourceId);
}
