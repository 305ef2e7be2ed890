package de.mirorix.images;

import android.content.Context;
import android.widget.ImageView;

import com.c.a.b.f_2;
import com.c.a.b.g_2;

/**
 * Singleton around the image loader. It is configured only once, with the context passed to the
 * first call.
 */
public class AssetImageLoader extends g_2 {

	private static volatile AssetImageLoader instance;

	public static AssetImageLoader getInstance(Context context) {

		if (instance == null) {
			// Initialize ImageLoader with configuration.
			com.c.a.b.j defaultConfig = new com.c.a.b.l(context).a(
					new f_2().a(true).b(false).a()).a();
			// Checked again under the lock so concurrent first calls create only one instance. A
			// losing thread's configuration is discarded.
			synchronized (g_2.class) {
				if (instance == null) {
					instance = new AssetImageLoader();
					instance.a(defaultConfig);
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
		a("assets://".concat(filename), view);
	}
}
