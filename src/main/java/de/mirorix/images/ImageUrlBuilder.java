package de.mirorix.images;

import android.content.res.Resources;
import android.net.Uri;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.ServerUrls;
import de.mirorix.application.MyApplication;
import de.mirorix.util.DebugLog;

import java.util.Locale;

/**
 * Builds image urls for Geocontent images according to their type and usage. The image type must
 * have an url format defined in this class
 */
public class ImageUrlBuilder {

	/** Thumbnail url: width, height, crop mode and image identifier */
	protected static final String TILE_URL_FORMAT = ServerUrls.getImageBaseUrl() + "%s/%s/%s/%s/t";
	/** Category icon url */
	protected static final String GEO_CONTENT_URL_FORMAT = ServerUrls.getIconBaseUrl() + "acmetours/%1$s/%1$s.geocontent.png";
	protected static final String STATIC_MAP_URL_FORMAT = ServerUrls.getApiBaseUrl() + "%s/staticmap/%s?size=%s";

	private ImageType imageType;
	private String identifier;
	private Resources resources;

	/** Initialize for a specific image type. This may be used in adapters */
	public ImageUrlBuilder(ImageType imageType, String identifier) {
		this.imageType = imageType;
		this.identifier = identifier;
		resources = MyApplication.getAppResources();
	}

	/** Initialize for a category icon */
	public ImageUrlBuilder(String identifier) {
		this(ImageType.CATEGORY_ICON, identifier);
	}

	/**
	 * Generate a thumbnail image service url. Sizes of 0 are left out.
	 * 
	 * @param hasCrop
	 *            Whether to request the "fit" mode
	 */
	private String buildThumbnailUrl(int width, int height, boolean hasCrop) {
		String widthStr = width > 0 ? Integer.toString(width) : "";
		String heightStr = height > 0 ? Integer.toString(height) : "";
		String cropStr = hasCrop ? "fit" : "";
		// Empty parts leave empty path segments. For example, width 500, height 0, no crop and id
		// "abc" give "500///abc/t" after the service url. Sizes are turned into strings first, so
		// the locale cannot change the digits.
		return String.format(Locale.GERMAN, TILE_URL_FORMAT, widthStr, heightStr, cropStr, identifier);
	}

	private String buildStaticMapUrl(String size) {
		String url = String.format(Locale.GERMAN, STATIC_MAP_URL_FORMAT, AppConfig2.getSessionProvider().getProjectId(),
				identifier, size);
		DebugLog.debug(getClass(), "loading static map: " + url);
		return url;
	}

	private String buildUrl() {
		if (identifier != null) {
			// file handling
			if (isElevationIdentifier()) {
				return buildElevationFileUri();
			} else if (identifier.startsWith("file://")) {
				// the full uri was given
				return identifier;
			} else {
				// No default branch: an ImageType without a case makes getUrl return null.
				switch (imageType) {
				case CATEGORY_ICON:
					// The identifier fills both %1$s slots; for example, "x" gives
					// "acmetours/x/x.geocontent.png".
					return String.format(Locale.GERMAN, GEO_CONTENT_URL_FORMAT, identifier);
				case SOURCE_ICON:
					int iconSize = resources.getDimensionPixelSize(R.dimen.favicon_size);
					return buildThumbnailUrl(iconSize, iconSize, false);
				case STATIC_MAP_SMALL:
					return buildStaticMapUrl("small");
				case STATIC_MAP_MEDIUM:
					return buildStaticMapUrl("medium");
				case STATIC_MAP_LARGE:
					return buildStaticMapUrl("large");
				case SOURCE_LOGO:
					return buildThumbnailUrl(500, 0, false);
				case THUMB_SQUARE:
					int size = resources.getDimensionPixelSize(R.dimen.image_thumbnail_size);
					return buildThumbnailUrl(size, size, true);
				case THUMB_SQUARE_GALLERY:
					float factor = 1.3f;
					// 1.3 times the thumbnail size, truncated; for example, 100 px gives 130.
					int imageSize = (int) (resources.getDimensionPixelSize(R.dimen.image_thumbnail_size) * factor);
					return buildThumbnailUrl(imageSize, imageSize, true);
				case THUMB_SKI_RESORT:
					int thumbWidth = resources.getDimensionPixelSize(R.dimen.image_thumbnail_size);
					return buildThumbnailUrl(thumbWidth, 0, false);
				case THUMB_ELEVATION:
					return buildThumbnailUrl(resources.getDimensionPixelSize(R.dimen.profile_template_default_width), 0,
							false);
				case FULLSCREEN:
					return buildThumbnailUrl(1024, 0, false);
				case SHARE:
					return buildThumbnailUrl(840, 420, true);
				}
			}
		}
		return null;
	}

	private boolean isElevationIdentifier() {
		return ElevationImages.isElevationKey(identifier);
	}

	private String buildElevationFileUri() {
		return Uri.fromFile(ElevationImages.getImageFileByName(MyApplication.getAppContext(), identifier))
				.toString();
	}

	/**
	 * Return the full image url for this identifier or null if invalid (no exception is thrown)
	 * 
	 */
	public String getUrl() {
		String newUrl = buildUrl();
		DebugLog.debug(getClass(), newUrl != null ? "image url for id " + identifier + ": " + newUrl
				: identifier != null ? "no valid url found for id " + identifier : "image identifier is null");
		return newUrl;
	}

	/**
	 * Return a cache key derived from the hash of the url
	 * 
	 */
	public String getCacheKey() {
		// The key is the decimal hashCode and may start with a minus sign, e.g. "-1234". Without a
		// url there is no key and null is returned.
		String url = getUrl();
		return url != null ? String.valueOf(url.hashCode()) : null;
	}
}
