package de.mirorix.images;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.utils.IoUtils;

import de.mirorix.application.AppDirectories;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache of the image loader. Files are named by the decimal hash code of the image url (the
 * default naming of UnlimitedDiskCache), which is what ImageUrlBuilder.getCacheKey returns, so
 * ImageHelper can open a cached image directly. initialize points the cache at the current cache
 * directory again, e.g. after another storage was chosen.
 */
public class ImageDiskCache implements DiskCache {

	private File directory;
	private volatile DiskCache cache;

	public ImageDiskCache(Context context, File directory) {
		this.directory = directory;
		this.cache = new UnlimitedDiskCache(directory);
	}

	public synchronized void initialize(Context context) {
		directory = AppDirectories.getCacheDirectory(context);
		cache = new UnlimitedDiskCache(directory);
	}

	@Override
	public synchronized File getDirectory() {
		return directory;
	}

	@Override
	public File get(String imageUri) {
		return cache.get(imageUri);
	}

	@Override
	public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
		return cache.save(imageUri, imageStream, listener);
	}

	@Override
	public boolean save(String imageUri, Bitmap bitmap) throws IOException {
		return cache.save(imageUri, bitmap);
	}

	@Override
	public boolean remove(String imageUri) {
		return cache.remove(imageUri);
	}

	@Override
	public void close() {
		cache.close();
	}

	@Override
	public void clear() {
		cache.clear();
	}
}
