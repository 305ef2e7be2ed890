/*
 * Builds File paths for app-private folders under the context's files directory and passes each
 * through DirectoryUtils.ensureDirectory before returning it. The overloads without a Context use
 * MyApplication.getAppContext, which is set in MyApplication.onCreate, so they need that to have
 * run.
 */
package de.mirorix.application;

import android.content.Context;

import java.io.File;

public abstract class AppDirectories {

    public static File getOoisDirectory() {
        File ooisDir = new File(getFilesDirectory(MyApplication.getAppContext()), "Oois");
        return DirectoryUtils.ensureDirectory(ooisDir);
    }

    public static File getMediaDirectory(Context context) {
        File mediaDir = new File(getFilesDirectory(context), "Media");
        return DirectoryUtils.ensureDirectory(mediaDir);
    }

    public static File getImagesDirectory() {
        return getImagesDirectory(MyApplication.getAppContext());
    }

    public static File getImagesDirectory(Context context) {
        File imagesDir = new File(getFilesDirectory(context), "Images");
        return DirectoryUtils.ensureDirectory(imagesDir);
    }

    /**
     * Only a File object is built and nothing is written. The name is "img" plus the millisecond
     * clock, so two calls in the same millisecond get the same path.
     */
    public static File createImageFile() {
        File file = new File(getImagesDirectory(), "img" + System.currentTimeMillis() + ".png");
        return file;
    }

    public static File getCacheDirectory(Context context) {
        File cacheDir = context.getCacheDir();
        return DirectoryUtils.ensureDirectory(cacheDir);
    }

    private static File getFilesDirectory(Context context) {
        File filesDir = context.getFilesDir();
        return DirectoryUtils.ensureDirectory(filesDir);
    }
}
