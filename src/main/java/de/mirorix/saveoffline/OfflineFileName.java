/*
 * Maps a URL-encoded media name from the server to local files and back to a URL. The decoded name
 * is kept, and encodeName rebuilds a single safe file name from it, so the same name resolves to
 * the same file in the media directory or the offline directory. getFile prefers an existing copy
 * in the media directory, while createFile always creates in the media directory.
 */
package de.mirorix.saveoffline;

import android.content.Context;

import de.mirorix.application.AppDirectories;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class OfflineFileName {

    /**
     * The full decoded name, which toUrl also parses as a URL; null if decoding failed.
     */
    private String decodedName;

    public OfflineFileName(String fromServer) {
        try {
            // URLDecoder turns both "+" and "%20" into a space.
            decodedName = URLDecoder.decode(fromServer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            decodedName = null;
        }
    }

    /**
     * Keeps the order and length of the input array, one wrapper per name.
     */
    public static OfflineFileName[] fromEncodedNames(String[] encodedNames) {
        OfflineFileName[] result = new OfflineFileName[encodedNames.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new OfflineFileName(encodedNames[i]);
        }
        return result;
    }

    /**
     * URLEncoder writes spaces as "+", which is replaced with "%20"; for example "a b/c.jpg"
     * becomes "a%20b%2Fc.jpg", so slashes cannot create subfolders.
     */
    private String encodeName() {
        String result = null;
        if (decodedName != null) {
            try {
                result = URLEncoder.encode(decodedName, "utf-8");
                result = result.replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private File getCachedFile(Context context) {
        File result = null;
        File mediaDir = AppDirectories.getMediaDirectory(context);
        if (mediaDir != null) {
            // Builds only the path; whether the file exists is left to the callers.
            result = new File(mediaDir, encodeName());
        }
        return result;
    }

    public File getFile(Context ctx) {
        File result = getCachedFile(ctx);
        // Falls back to the offline directory when there is no media copy, even if no file exists
        // there; with neither directory available the result may be null.
        if (result == null || !result.exists()) {
            File offlineDir = StorageUtils.getOfflineDir(ctx);
            if (offlineDir != null) {
                result = new File(offlineDir, encodeName());
            }
        }
        return result;
    }

    public URL toUrl() {
        URL result = null;
        if (decodedName != null) {
            try {
                // Only spaces are re-escaped; other characters of the decoded name go into the URL
                // unchanged.
                result = new URL(decodedName.replace(" ", "%20"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public File createFile(Context ctx) {
        File result = null;
        File mediaDir = getCachedFile(ctx);
        if (mediaDir != null) {
            try {
                // createNewFile returns false without error when the file already exists, so an
                // existing file is returned as well.
                mediaDir.createNewFile();
                result = mediaDir;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Returns null when the media directory is unavailable, creation threw, or no file exists
        // afterwards.
        if (result == null || !result.exists()) {
            result = null;
        }

        return result;
    }
}
