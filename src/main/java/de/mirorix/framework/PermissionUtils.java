package de.mirorix.framework;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public abstract class PermissionUtils {
	/**
	 * Returns whether the app has required permissions.
	 * 
	 * @return true if the app has permissions to read and write external storage.
	 */
	public static boolean hasStoragePermissions(Context context) {
		// Both permissions must be granted; if either is missing, the result is false.
		return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Returns whether the app has a specific permission.
	 * 
	 * @param permission
	 *            the permission to check for
	 * @return true if the app has the specified permission
	 */
	public static boolean hasPermission(Context context, String permission) {
		// Compares only against PERMISSION_GRANTED, so any other result counts as not granted.
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
