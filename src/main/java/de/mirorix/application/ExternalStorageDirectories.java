/*
 * Builds folders on shared external storage: a save folder under DCIM, a tracks folder at the
 * storage root, the external cache, and a Camera folder in the app's external files directory.
 * Every result goes through getMountedDirectory, so when storage is unmounted,
 * DirectoryUtils.ensureDirectory receives null instead of the path.
 */
package de.mirorix.application;

import android.content.Context;
import android.os.Environment;

import de.mirorix.alpregio.Emsland.R;

import java.io.File;

public abstract class ExternalStorageDirectories {

    public static File getSaveDirectory(Context context) {
        File savePictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return getMountedDirectory(new File(savePictureDir, context.getString(R.string.save_directory_name)));
    }

    // Yields no directory while external storage is not mounted
    private static File getMountedDirectory(File directory) {
        if (!isExternalStorageMounted()) {
            directory = null;
        }
        return DirectoryUtils.ensureDirectory(directory);
    }

    /**
     * Returns null when no camera directory is available. Otherwise it returns a path named prefix
     * plus epoch milliseconds plus ".png", which is not created on disk.
     */
    public static File createTimestampedImageFile(String prefix) {
        File dir = getCameraDirectory();
        if (dir != null) {
            return new File(dir, prefix + System.currentTimeMillis() + ".png");
        }
        return null;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File getTracksDirectory() {
        String dirName = MyApplication.getResourceString(R.string.save_directory_name);
        // The folder takes the save directory name with " Tracks" appended and sits directly under
        // the external storage root.
        File tracksDir = new File(Environment.getExternalStorageDirectory(), dirName + " Tracks");
        return getMountedDirectory(tracksDir);
    }

    public static File getExternalCacheDirectory(Context context) {
        return getMountedDirectory(context.getExternalCacheDir());
    }

    public static File getCameraDirectory() {
        // A null from the files directory lookup ends the chain here with null, before any child
        // path is built.
        File dir = getExternalFilesDirectory(MyApplication.getAppContext());
        if (dir != null) {
            return getMountedDirectory(new File(dir, "Camera"));
        }
        return null;
    }

    private static File getExternalFilesDirectory(Context context) {
        File dataDir = context.getExternalFilesDir(null);
        return getMountedDirectory(dataDir);
    }

    public static File createImageFile() {
        return createTimestampedImageFile("img");
    }
}
