package de.mirorix.images;

/**
 * Types of images by image size/setting. This enum defines all possible styles of Geocontent image
 * output. Urls are configured separately to enable the desired cropping and size
 */
public enum ImageType {
	/** Category icon */
	CATEGORY_ICON,
	/** Media source icon */
	SOURCE_ICON,
	/** Media source image */
	SOURCE_LOGO,
	/** Map image */
	STATIC_MAP_SMALL, STATIC_MAP_MEDIUM, STATIC_MAP_LARGE,
	/** Square cropped thumbnail images so that all thumbnails have the same size */
	THUMB_SQUARE,

	/**
	 * Square gallery thumbnails, 1.3 times the THUMB_SQUARE size. Every constant needs a case in
	 * ImageUrlBuilder.buildUrl, or its url is null.
	 */
	THUMB_SQUARE_GALLERY,

	/** Ski resort thumbnails don't define a fixed height*/
	THUMB_SKI_RESORT,

	/** Elevation profile */
	THUMB_ELEVATION,

	/** Full image width */
	FULLSCREEN,

	/** Image for sharing */
	SHARE;
}
