package de.mirorix.images;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.mirorix.application.MyApplication;
import de.mirorix.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes, decodes, copies and deletes the app's image files. Image uris are file:// or
 * content:// uris; both are read through the content resolver.
 */
public final class BitmapEncoder {

	/** Folder below DCIM that pictures are shared to. */
	private static final String GALLERY_FOLDER = "AlpRegio";

	private BitmapEncoder() {
	}

	/**
	 * PNG data of the bitmap as base64 without line breaks, as used in
	 * {@code data:image/png;base64,...} urls. A null bitmap gives "".
	 */
	public static String encode(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * The bytes of the file the uri points to, as base64 without line breaks, or null when the
	 * file cannot be read.
	 */
	public static String encodeToBase64(Uri uri) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = openStream(MyApplication.getAppContext(), uri);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			DebugLog.error(BitmapEncoder.class, "encodeToBase64: " + e.getMessage());
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Like {@link #encodeToBase64(Uri)} for a uri string ("file:///...") or a plain file path.
	 */
	public static String encodeToBase64(String path) {
		return path != null ? encodeToBase64(toUri(path)) : null;
	}

	/**
	 * The last path segment of the uri, or null.
	 */
	public static String toFileName(Uri uri) {
		return uri != null ? uri.getLastPathSegment() : null;
	}

	/**
	 * Decodes the image the uri points to, or returns null.
	 */
	public static Bitmap decodeBitmap(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = openStream(context, uri);
			return in != null ? BitmapFactory.decodeStream(in) : null;
		} catch (IOException e) {
			DebugLog.error(BitmapEncoder.class, "decodeBitmap: " + e.getMessage());
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * The image the uri points to as a drawable, or null.
	 */
	public static Drawable loadDrawable(Context context, Uri uri) {
		Bitmap bitmap = decodeBitmap(context, uri);
		return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
	}

	/**
	 * Writes the bitmap as PNG. Returns whether the file was written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file) {
		if (bitmap == null || file == null) {
			return false;
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			DebugLog.error(BitmapEncoder.class, "saveBitmap: " + e.getMessage());
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Copies what the uri points to into the file. Returns whether the copy is complete.
	 */
	public static boolean copyToFile(Context context, Uri uri, File file) {
		if (uri == null || file == null) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = openStream(context, uri);
			if (in == null) {
				return false;
			}
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			copy(in, out);
			return true;
		} catch (IOException e) {
			DebugLog.error(BitmapEncoder.class, "copyToFile: " + e.getMessage());
			file.delete();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Copies the image the uri points to into the file (e.g. a temporary upload copy).
	 */
	public static boolean saveImage(Context context, Uri uri, File file) {
		return copyToFile(context, uri, file);
	}

	/**
	 * Copies the file into DCIM/AlpRegio under its own name and, if scan is set, tells the media
	 * scanner so that it shows in the gallery. Returns the copy, or null when copying failed.
	 */
	public static File copyToGallery(Context context, File file, boolean scan) {
		if (file == null || !file.exists()) {
			return null;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), GALLERY_FOLDER);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File copy = new File(dir, file.getName());
		if (!copyToFile(context, Uri.fromFile(file), copy)) {
			return null;
		}
		if (scan) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(copy)));
		}
		return copy;
	}

	/**
	 * Shares a taken picture to the gallery.
	 */
	public static File saveToGallery(Context context, File file) {
		return copyToGallery(context, file, true);
	}

	/**
	 * Deletes the file behind a file uri, or the item behind a content uri. Returns whether
	 * something was deleted.
	 */
	public static boolean deleteFile(Uri uri) {
		if (uri == null) {
			return false;
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			try {
				return MyApplication.getAppContext().getContentResolver().delete(uri, null, null) > 0;
			} catch (RuntimeException e) {
				DebugLog.error(BitmapEncoder.class, "deleteFile: " + e.getMessage());
				return false;
			}
		}
		String path = uri.getPath();
		return path != null && new File(path).delete();
	}

	/**
	 * Deletes a pending image that was not kept.
	 */
	public static boolean delete(Uri uri) {
		return deleteFile(uri);
	}

	/**
	 * Deletes a local image file and drops it from the image loader's caches, where it is kept
	 * under its uri.
	 */
	public static boolean deleteImage(Uri uri) {
		if (uri == null) {
			return false;
		}
		boolean deleted = deleteFile(uri);
		ImageLoader loader = ImageLoaderManager.getImageLoader(MyApplication.getAppContext());
		String key = uri.toString();
		MemoryCacheUtils.removeFromCache(key, loader.getMemoryCache());
		DiskCacheUtils.removeFromCache(key, loader.getDiskCache());
		return deleted;
	}

	/**
	 * Deletes a cached local copy of an image (after upload or gallery copy).
	 */
	public static boolean deleteCachedImage(Uri uri) {
		return deleteImage(uri);
	}

	/**
	 * A new bitmap: the source drawn through the colour filter.
	 */
	public static Bitmap applyColorFilter(Bitmap source, ColorFilter filter) {
		if (source == null) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(filter);
		canvas.drawBitmap(source, 0, 0, paint);
		return result;
	}

	private static Uri toUri(String path) {
		return path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
	}

	private static InputStream openStream(Context context, Uri uri) throws IOException {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
			String path = uri.getPath();
			return path != null ? new FileInputStream(path) : null;
		}
		return context.getContentResolver().openInputStream(uri);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[32768];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		out.flush();
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
}
