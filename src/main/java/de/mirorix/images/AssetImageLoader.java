/*
 * Creates one shared image loader on first request, set to cache in memory and not on disc, and
 * uses it to show files from the app's assets. displayAsset relies on getInstance having run
 * first, because that is where init is called.
 */
package de.mirorix.images;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AssetImageLoader extends ImageLoader {

	private static volatile AssetImageLoader instance;

	public static AssetImageLoader getInstance(Context context) {

		if (instance == null) {
			// Initialize ImageLoader with configuration.
			ImageLoaderConfiguration defaultConfig = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(
					new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false).build()).build();
			synchronized (ImageLoader.class) {
				// The null check is repeated inside the lock so that threads racing past the outer
				// check still create and init only one instance.
				if (instance == null) {
					instance = new AssetImageLoader();
					instance.init(defaultConfig);
				}
			}
		}

		return instance;
	}

	/**
	 * Displays an image in a view from assets
	 * 
	 * @param view
	 * @param filename
	 */
	public void displayAsset(final ImageView view, String filename) {
		displayImage("assets://".concat(filename), view);
	}
}
