/*
 * Holds the resource-based splash settings (image id, top alignment, footer) and provides a static
 * loader that picks a rotating splash image from the app's assets. The loader lists
 * "AdditionalImages", keeps the names starting with "AndroidRandomSplash", asks AppPreferences for
 * the next index and decodes that asset. Any failure yields null.
 */
package de.mirorix.application;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SplashConfig {

    private int imageResId;

    private boolean alignBackgroundOnTop;

    private boolean showFooter;

    public SplashConfig(int imageResId, boolean alignBackgroundOnTop, boolean showFooter) {
        this.imageResId = imageResId;
        this.alignBackgroundOnTop = alignBackgroundOnTop;
        this.showFooter = showFooter;
    }

    public static Drawable loadSplashImage(Context context) {
        Drawable splashImage = null;
        try {
            String[] imageNames = context.getAssets().list("AdditionalImages");
            if (imageNames != null && imageNames.length > 0) {
                // The candidate order follows the asset listing, so the rotation depends on that
                // order staying stable between launches.
                List<String> splashNames = new ArrayList<String>();
                for (int i = 0; i < imageNames.length; i++) {
                    if (imageNames[i].startsWith("AndroidRandomSplash")) {
                        splashNames.add(imageNames[i]);
                    }
                }
                if (splashNames.size() > 0) {
                    AppPreferences preferences = Services.getAppPreferences();
                    // With 3 matching images, successive calls pick indices 0, 1, 2, 0 and so on,
                    // because nextSplashIndex wraps the stored counter.
                    int index = preferences.nextSplashIndex(splashNames.size());
                    AssetManager assets = context.getAssets();
                    InputStream splashPngStream = assets.open("AdditionalImages/".concat(splashNames.get(index)));
                    try {
                        splashImage = Drawable.createFromStream(splashPngStream, null);
                    } finally {
                        // Runs in finally, so the stream is closed even if decoding throws.
                        splashPngStream.close();
                    }
                }
            }
        } catch (Exception e) {
            // Listing, opening or decoding errors are printed, and the caller receives null and
            // must handle it.
            e.printStackTrace();
        }
        return splashImage;
    }

    public int getImageResId() {
        return imageResId;
    }

    public boolean isAlignBackgroundOnTop() {
        return alignBackgroundOnTop;
    }

    public boolean isShowFooter() {
        return showFooter;
    }
}
