/*
 * Generates a tour's elevation profile image in the background, then points the element with id
 * elevationProfileImage in a WebView at the new file. doInBackground returns the file's absolute
 * path, or null if generation failed. onPostExecute runs the script only for a non-null path while
 * the view is still shown.
 */
package de.mirorix.conditions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.drasator.common.AsyncJob;
import de.mirorix.images.ElevationImages;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.util.DebugLog;

@SuppressLint("NewApi")
public class ElevationProfileTask extends AsyncJob<Void, Object, String> {
    private Context context;
    private WebView webView;
    private DetailedTourOrPoi tour;

    public ElevationProfileTask(final WebView webView, final DetailedTourOrPoi tour) {
        this.webView = webView;
        this.context = this.webView.getContext();
        this.tour = tour;
    }

    @Override
    protected String doInBackground(final Void... params) {
        return ElevationImages.generateElevationImage(context, tour) ? ElevationImages
                .getElevationImageFileFor(context, tour).getAbsolutePath() : null;
    }

    @Override
    protected void onPostExecute(final String path) {
        if (path != null && webView != null && webView.isShown()) {
            // Appending the current time as cachekey gives every update a new URL, so the view
            // loads the regenerated file instead of a cached copy.
            final String js = "document.getElementById('elevationProfileImage').src='"
                    + path + "?cachekey=" + System.currentTimeMillis() + "';";
            try {
                // evaluateJavascript is only available from API 19; older versions run the script
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= 19) { // OS 4.4
                    webView.evaluateJavascript(js, null);
                } else {
                    webView.loadUrl("javascript:" + js);
                }
            } catch (final Exception e) {
                e.printStackTrace();
                DebugLog.error(getClass(), "Error executing js");
            }
        }
    }
}
