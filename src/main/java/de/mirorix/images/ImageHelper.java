package de.mirorix.images;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.bundles.Image;
import de.mirorix.util.DisplayInfo;
import de.mirorix.util.LayoutUtils;
import de.mirorix.util.FileUtils;
import de.mirorix.util.StreamUtils;
import de.mirorix.views.ListButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Helper class for handling and displaying images in ImageViews. Images are cached using the image
 * loader set up by ImageLoaderManager
 */
public class ImageHelper {

    /** Return an existing bitmap for a resource id */
    public static Bitmap decodeResourceBitmap(int resourceId) {
        return BitmapFactory.decodeResource(MyApplication.getAppResources(), resourceId);
    }

    public static Bitmap decodeScaledResource(int resourceId, float outputWidth, float outputHeight) {
        Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.getAppResources(), resourceId);
        // createScaledBitmap may return the source itself when the size already matches. Only a
        // distinct original is recycled, so the returned bitmap is never recycled.
        Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.round(outputWidth),
                Math.round(outputHeight), true);
        if (bitmap != result) {
            // recycle the original bitmap
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Make a reference to a cached bitmap that is not linked to an imageview
     * 
     */
    public static Bitmap getBitmap(String url) {
        // A null url returns null without touching the loader.
        return url != null ? getDefaultImageLoader().loadImageSync(url) : null;
    }

    /**
     * Return a cache of the image loader
     * 
     */
    public static DiskCache getDiskCache(Context context) {
        ImageLoader loader = getImageLoader(context);
        return loader.getDiskCache();
    }

    /**
     * Return cache options for display loading
     * 
     */
    private static DisplayImageOptions defaultDisplayOptions() {
        return new DisplayImageOptions.Builder().cloneFrom(ImageLoaderManager.cachedDisplayOptions())
                .cacheInMemory(false).build();
    }

    /**
     * Both values are drawable resource ids (0 = none): the image shown while loading, and the one
     * shown on failure or for an empty url. displayUrlWithSize shows nothing while loading;
     * displayThumbnailUrl passes the same drawable for both.
     */
    private static DisplayImageOptions sizedDisplayOptions(int loadingImageRes, int failImageRes) {
        return new DisplayImageOptions.Builder().cloneFrom(ImageLoaderManager.cachedDisplayOptions())
                .showImageOnLoading(loadingImageRes).showImageOnFail(failImageRes).showImageForEmptyUri(failImageRes).build();
    }

    /**
     * Display a full-screen image according to the current display size. (e.g. for image galleries)
     * 
     */
    public static void displayImageForScreen(Activity activity, ImageView view, int resourceId) {
        DisplayInfo info = LayoutUtils.getDisplayInfo(activity);
        // Size the image according to the desired portrait width and ratio
        float displayWidth = info.getWidth();
        float width = displayWidth;
        // Portrait 720:1280 ratio; for example, width 1080 gives height 1920.
        float height = width * 1280 / 720; // apply image ratio
        setScaledImageResource(view, resourceId, width, height);
    }

    /**
     * Cancel a previous image load request
     * 
     */
    public static void cancelImageLoad(Context context, ImageView view) {
        getImageLoader(context).cancelDisplayTask(view);
    }

    /**
     * Load Geocontent images by their identifiers into an imageview
     * 
     * @param context
     * @param image
     *            Image or link identifying the image
     * @param view
     */
    public static void displayImage(Context context, Image image, ImageView view) {
        displayImageOfType(context, image, view, ImageType.FULLSCREEN);
    }

    private static void displayImageOfType(Context context, Image image, ImageView view,
                                           ImageType imageType) {
        // Order matters: an explicit uri wins, then ids that are file or content uris. Only the
        // remaining ids are turned into image service urls.
        if (image.hasUri()) {
            Drawable drawable = BitmapEncoder.loadDrawable(context, image.getUri());
            view.setImageDrawable(drawable);
        } else if (FileUtils.isFileOrContentUri(image.getId())) {
            displayUrl(context, image.getId(), view);
        } else {
            ImageUrlBuilder builder = new ImageUrlBuilder(imageType, image.getId());
            // The cache key is the decimal hash of the same url. loadThenSetImage reads the cached
            // file by that name.
            loadThenSetImage(context, builder.getUrl(), builder.getCacheKey(), view);
        }
    }

    /**
     * Display an image url in an imageview
     * 
     */
    public static void displayUrl(Context context, String url, final ImageView view) {
        // A null view is ignored here; displayUrlWithSize ignores a null url instead.
        if (view != null) {
            ImageLoader loader = getImageLoader(context);
            loader.displayImage(url, view);
        }
    }

    public static void displayUrlWithSize(Context context, String url, ImageView view, int size) {
        if (url != null) {
            ImageLoader loader = getImageLoader(context);
            loader.displayImage(url, view, sizedDisplayOptions(0, size));
        }
    }

    public static void displayUrlWithKey(Context context, String url, ImageView view,
                                         String imageKey) {
        ImageLoader loader = getImageLoader(context);
        loader.displayImage(url, view, new DisplayImageOptions.Builder().cloneFrom(ImageLoaderManager
                .cachedDisplayOptions()).extraForDownloader(imageKey).build());
    }

    /**
     * Load an image into the cache, then set it on the view from the cached file
     * 
     */
    private static void loadThenSetImage(final Context context, String url, final String fileName,
                                        final ImageView view) {
        // Load the image to initiate caching
        ImageHelper.loadBitmapAsync(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View tempView, Bitmap loadedBitmap) {
                // load drawable from cache
                Drawable drawable = loadDrawableFromCache(context, fileName);
                if (drawable != null) {
                    view.setImageDrawable(drawable);
                }
            }
        });
    }

    public static void loadIntoListButton(final Context context, String url, final String fileName,
                                          final ListButton button) {
        ImageHelper.loadBitmapAsync(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                Drawable drawable = loadDrawableFromCache(context, fileName);
                if (drawable != null) {
                    // Both states use black, so the drawable is not stateful and stays multiplied
                    // with black.
                    StateTintDrawable d = new StateTintDrawable(drawable, R.color.black,
                            R.color.black);
                    button.setLeftImage(d);
                }
            }
        });
    }

    /**
     * Set a background for views in a version-independent way
     * 
     */
    @SuppressLint("NewApi")
    public static void setViewBackground(View view, Drawable d) {
        if (view != null) {
            // setBackground exists from API 16; older versions need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(d);
            } else {
                @SuppressWarnings("deprecation")
                Drawable backgroundDrawable = d;
                view.setBackgroundDrawable(backgroundDrawable);
            }
        }
    }

    /**
     * Set the image resource for an image view
     * 
     */
    public static void setImageResource(ImageView view, int resourceId) {
        view.setImageBitmap(decodeResourceBitmap(resourceId));
    }

    public static void setScaledImageResource(ImageView view, int resourceId, float outputWidth,
                                              float outputHeight) {

        view.setImageBitmap(decodeScaledResource(resourceId, outputWidth, outputHeight));
    }

    /**
     * Queue an image for loading into the cache
     * 
     */
    public static void loadBitmapAsync(String url, ImageLoadingListener imageLoadingListener) {
        // A null url is ignored and the listener is never called.
        if (url != null) {
            getDefaultImageLoader().loadImage(url, imageLoadingListener);
        }
    }

    /** Open an image without queueing (e.g. for custom scaling) */
    public static Bitmap loadBitmap(String url) {
        return url != null ? getDefaultImageLoader().loadImageSync(url, defaultDisplayOptions()) : null;
    }

    /**
     * Load a drawable directly from a file in the image cache directory.
     * 
     */
    private static Drawable loadDrawableFromCache(Context context, String fileName) {
        // Returns null when the file does not exist in the cache directory.
        File cacheDir = getImageCacheDirectory(context);
        File cacheFile = new File(cacheDir, fileName);

        FileInputStream stream = null;
        try {
            stream = new FileInputStream(cacheFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        Drawable drawable = null;
        if (stream != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            StreamUtils.closeQuietly(stream);
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }

        return drawable;
    }

    public static MemoryCache getMemoryCache(Context context) {
        ImageLoader loader = getImageLoader(context);
        return loader.getMemoryCache();
    }

    /**
     * Uses the application context, so callers without a context still get the loader from
     * ImageLoaderManager.
     */
    private static ImageLoader getDefaultImageLoader() {
        return getImageLoader(MyApplication.getAppContext());
    }

    /**
     * Display a square-cropped thumbnail image
     * 
     */
    public static void displayThumbnail(Context context, Image image, ImageView imageView) {
        displayImageOfType(context, image, imageView, ImageType.THUMB_SQUARE);
    }

    public static void displayThumbnailUrl(Context context, String url, ImageView view,
                                           int imageSize) {
        if (url != null) {
            ImageLoader imageLoader = getImageLoader(context);
            imageLoader.displayImage(url, view, sizedDisplayOptions(imageSize, imageSize));
        }
    }

    /**
     * Load an image with the default options and notify the listener
     * 
     * @param identifier
     */
    public static void getBitmapAsync(String identifier, ImageLoadingListener imageListener) {
        if (identifier != null) {
            getDefaultImageLoader().loadImage(identifier,
                    defaultDisplayOptions(), imageListener);
        }
    }

    /**
     * Return the location of the image loader cache directory
     * 
     */
    public static File getImageCacheDirectory(Context context) {
        return ImageLoaderManager.getCacheDirectory(context);
    }

    /**
     * Load an image into the cache for asynchronous use
     * 
     * @param url
     */
    public static void preloadImage(String url) {
        // Passes no listener; the result only lands in the cache. A null url is ignored.
        ImageHelper.loadBitmapAsync(url, null);
    }

    private static ImageLoader getImageLoader(Context context) {
        return ImageLoaderManager.getImageLoader(context);
    }

}
