package de.mirorix.saveoffline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

import de.mirorix.application.Services;
import de.mirorix.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

	@SuppressLint("NewApi")
	public static long getAvailableBytes(String path) {
		// A null path reports 0 free bytes.
		if (path == null) {
			return 0;
		}
		final StatFs stats = new StatFs(path);
		final long size;
		if (Build.VERSION.SDK_INT < 18) {
			size = stats.getBlockSize();
			// The cast keeps the product in long. For example, 1,000,000 blocks × 4096 bytes =
			// 4,096,000,000, which exceeds the int range.
			return (long) stats.getAvailableBlocks() * size;

		} else {
			size = stats.getBlockSizeLong();
			return stats.getAvailableBlocksLong() * size;
		}
	}

	/**
	 * Offline-directory, available for user
	 * 
	 * @param context
	 * @return offline directory or null, if not available
	 */
	public static File getOfflineDir(Context context) {
		// A writable custom dir wins. Otherwise index 0 is primary storage and indices from 1 are
		// secondary volumes.
		File dir = null;
		if (isCustomDirSet()) {
			dir = new File(Services.getOfflineStoragePreferences().getManualDirectory());
		} else {
			/*
			 * getExternalFilesDirs(null) returns the app's files directories
			 * (.../Android/data/package/files). The first entry belongs to the
			 * primary storage, further entries to secondary volumes such as an
			 * SD card.
			 */

			File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
			if (dirs != null && dirs.length > 0) {
				if (Services.getOfflineStoragePreferences().isUseAdditionalSd() && dirs.length > 1) {
					// get preferred storage dir, if one is available
					String preferred = Services.getOfflineStoragePreferences().getAdditionalSdDirectory();
					if (preferred != null) {
						// Compares volume roots, because the preference stores the path cut at
						// "/Android/".
						for (int i = 1; i < dirs.length; i++) {
							String path = getStoragePath(dirs[i]);
							if (path != null && path.equals(preferred)) {
								dir = new File(dirs[i], "Offline");
								DebugLog.error(StorageUtils.class, "Using preferred external storage dir: " + path);
								break;
							}
						}
					}
					// Falls back to the first secondary volume when the preferred one is not
					// found.
					if (dir == null) {
						dir = new File(dirs[1], "Offline");
					}
				} else {
					dir = new File(dirs[0], "Offline");
				}
			}
		}
		if (dir != null) {
			// mkdir creates only the last level, so the parent files dir must already exist.
			dir.mkdir();
		}
		return dir;
	}

	/**
	 * Cuts off the location below /Android/
	 * 
	 * @param file
	 *            file returned by getExternalFilesDirs
	 * @return String containing the path to the external volume or null, if no
	 *         dir is set
	 */
	protected static String getStoragePath(File file) {
		String path = null;
		if (file != null) {
			path = file.getAbsolutePath();
			// For example, "/storage/sdcard1/Android/data/<package>/files" becomes
			// "/storage/sdcard1". A path without "/Android/" is returned whole.
			if (path.indexOf("/Android/") != -1) {
				path = path.substring(0, path.indexOf("/Android/"));
			}
		}
		return path;
	}

	private static boolean isCustomDirSet() {
		boolean isDir = false;
		if (Services.getOfflineStoragePreferences().isUseManualDirectory()) {
			String path = Services.getOfflineStoragePreferences().getManualDirectory();
			if (path != null) {
				File f = new File(path);
				if (!f.exists()) {
					f.mkdirs();
				}
				if (f.exists() && f.isDirectory() && f.canRead() && f.canWrite()) {
					isDir = true;
				}
			}
		}
		return isDir;
	}

	/**
	 * Retrieves free space in bytes of the offline directory
	 * 
	 * @param context
	 *            context used to find the offline directory
	 * @return current number of free bytes
	 */
	public static float getFreeSpace(Context context) {
		File offline = getOfflineDir(context);
		// Returns 0 without an offline directory. The long is widened to float, so large byte
		// counts are rounded.
		return offline != null ? getAvailableBytes(offline.getAbsolutePath()) : 0;
	}

	protected static boolean hasMultipleExternalDirs(Context context) {
		File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
		return (dirs != null && dirs.length > 1);
	}

	public static List<String> getSecondaryStoragePaths(Context context) {
		File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
		List<String> paths = new ArrayList<>();
		String path;
		if (dirs != null && dirs.length > 1) {
			// Index 0, primary storage, is skipped. Null entries and null paths are left out.
			for (int i = 1; i < dirs.length; i++) {
				path = getStoragePath(dirs[i]);
				if (path != null) {
					paths.add(path);
				}
			}
		}
		return paths;
	}
}
