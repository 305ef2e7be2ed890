package de.mirorix.apkexpansion;

import android.content.Context;
import android.content.pm.PackageManager;

import de.mirorix.api.AssetDataProvider;
import de.mirorix.api.GenericProvider;
import de.mirorix.util.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Routes reads of the bundled API cache (category lists, region trees, tile lists, object data the
 * app ships with) to where it lives: the APK expansion file (main.&lt;versionCode&gt;.&lt;package&gt;.obb
 * in the app's OBB directory, a zip) when one is installed, else the app's assets. Both keep the
 * files under {@link #CACHE_DIR}; a file may be stored plain or gzipped with the ".gz.ogg" suffix.
 */
public final class ExpansionRouter {

    public static final String CACHE_DIR = "apiCache";
    private static final String GZIP_SUFFIX = ".gz.ogg";

    private ExpansionRouter() {
    }

    /**
     * The read-only provider over the bundled cache, used between the internal storage and the web.
     */
    public static GenericProvider getApiProvider(Context context) {
        return new AssetDataProvider(context, CACHE_DIR);
    }

    /**
     * Opens a bundled cache file. Throws FileNotFoundException when neither the expansion file nor
     * the assets hold it.
     */
    public static InputStream openResource(Context context, String fileName) throws IOException {
        final File expansion = getExpansionFile(context);
        if (expansion != null) {
            final InputStream in = openFromExpansion(expansion, fileName);
            if (in != null) {
                return in;
            }
        }
        final String path = CACHE_DIR + "/" + fileName;
        try {
            return context.getAssets().open(path);
        } catch (FileNotFoundException e) {
            return new GZIPInputStream(context.getAssets().open(path + GZIP_SUFFIX));
        }
    }

    /**
     * Checks at start whether the bundled data can be read, and logs where it comes from. The app
     * still runs without it: every read then falls through to the web.
     */
    public static boolean ensureExpansionAvailable(Context context) {
        if (getExpansionFile(context) != null) {
            DebugLog.debug(ExpansionRouter.class, "reading bundled data from the expansion file");
            return true;
        }
        try {
            final String[] files = context.getAssets().list(CACHE_DIR);
            if (files != null && files.length > 0) {
                DebugLog.debug(ExpansionRouter.class, "reading bundled data from the assets");
                return true;
            }
        } catch (IOException e) {
            DebugLog.error(ExpansionRouter.class, "assets not readable: " + e.getMessage());
        }
        DebugLog.debug(ExpansionRouter.class, "no bundled data, everything is loaded from the server");
        return false;
    }

    private static File getExpansionFile(Context context) {
        final File obbDir = context.getObbDir();
        if (obbDir == null) {
            return null;
        }
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        final File file = new File(obbDir, "main." + versionCode + "." + context.getPackageName() + ".obb");
        return file.isFile() ? file : null;
    }

    private static InputStream openFromExpansion(File expansion, String fileName) throws IOException {
        final ZipFile zip = new ZipFile(expansion);
        final String path = CACHE_DIR + "/" + fileName;
        ZipEntry entry = zip.getEntry(path);
        boolean gzipped = false;
        if (entry == null) {
            entry = zip.getEntry(path + GZIP_SUFFIX);
            gzipped = entry != null;
        }
        if (entry == null) {
            zip.close();
            return null;
        }
        // Closing the stream closes the zip file too.
        final InputStream in = new FilterInputStream(zip.getInputStream(entry)) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    zip.close();
                }
            }
        };
        return gzipped ? new GZIPInputStream(in) : in;
    }
}
