package de.mirorix.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.c.a.b.f_2;
import com.c.a.b.g_2;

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
		g_2 loader = getImageLoader(context);
		com.c.a.b.d_2 options = new f_2().a(false).c(false)
				.d(true).a();
		Bitmap bitmap = loader.a(url, new com.c.a.b.a.f(resourceSize, resourceSize), options);
		return bitmap;
	}

	public static com.c.a.b.d_2 cachedDisplayOptions() {
		return new f_2().a(true).c(true).d(true).a();
	}

	public static g_2 getImageLoader(Context context) {

		// The context of the first call configures the loader and disk cache; later contexts are
		// ignored.
		if (!initialized) {
			// Configure cache
			cacheManager = new ImageDiskCache(context, AppDirectories.getCacheDirectory(context));
			com.c.a.b.j config = new com.c.a.b.l(context)
					.a(1)
					.a(new ImageDownloader(context)).a(cacheManager).a(cachedDisplayOptions())
					.a();
			// Initialize ImageLoader with configuration.
			g_2.a().a(config);
			// Set only after configuration, so a failure above leads to a retry on the next call.
			initialized = true;
		}

		return g_2.a();

	}

	public static void initializeCache(Context context) {
		if (!initialized) {
			getImageLoader(context);
		}
		// cacheManager is assigned only by getImageLoader, so that must run first.
		cacheManager.initialize(context);
	}

	public static File getCacheDirectory(Context context) {
		if (!initialized) {
			getImageLoader(context);
		}
		return cacheManager.getDirectory();
	}
}
