/*
 * Configures the shared universal image loader singleton the first time it is used. The setup is a
 * disk cache in the app cache directory, a custom downloader, a single worker thread, and defaults
 * that cache in memory and on disk and honour EXIF orientation. Apart from cachedDisplayOptions,
 * each method calls getImageLoader first, so whichever runs first does the setup with its own
 * context.
 */
package de.mirorix.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import de.mirorix.application.AppDirectories;

import java.io.File;

/**
 * Sets up and provides the shared image loader and its cache.
 */
public class ImageLoaderManager {

	// Cache settings
	private static boolean initialized = false;
	private static ImageDiskCache cacheManager;

	public static Bitmap loadThumbnail(Context context, Uri fileUri, int resourceSize) {
		String url = fileUri.toString();

		// decode escaped spaces in file uris
		if (url.startsWith("file:///") && url.contains("%20")) {
			url = Uri.decode(url);
		}
		ImageLoader loader = getImageLoader(context);
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
				.considerExifParams(true).build();
		// The image is decoded synchronously to a square target of resourceSize pixels and is kept
		// out of both caches.
		Bitmap bitmap = loader.loadImageSync(url, new ImageSize(resourceSize, resourceSize), options);
		return bitmap;
	}

	public static DisplayImageOptions cachedDisplayOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	public static ImageLoader getImageLoader(Context context) {

		if (!initialized) {
			// Configure cache
			cacheManager = new ImageDiskCache(context, AppDirectories.getCacheDirectory(context));
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPoolSize(1)
					.imageDownloader(new ImageDownloader(context)).diskCache(cacheManager).defaultDisplayImageOptions(cachedDisplayOptions())
					.build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
			initialized = true;
		}

		return ImageLoader.getInstance();

	}

	public static void initializeCache(Context context) {
		if (!initialized) {
			getImageLoader(context);
		}
		// cacheManager is assigned only during getImageLoader's setup, so the call above keeps
		// this from running on null.
		cacheManager.initialize(context);
	}

	public static File getCacheDirectory(Context context) {
		if (!initialized) {
			getImageLoader(context);
		}
		return cacheManager.getDirectory();
	}
}
