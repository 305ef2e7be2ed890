/*
 * An AsyncTask that runs WebViewActivity.resolveFileUrl on a background thread and loads the
 * returned HTML with the asset folder as base URL, so relative references point into the bundled
 * assets. baseUrl is passed as the history URL.
 */
package de.mirorix.activities;

import android.os.AsyncTask;
import android.webkit.WebView;

import de.mirorix.ui.ToolbarActivity;

/**
 * Resolves the file URL in the first parameter to its asset HTML and shows it in the web view.
 */
final class LoadHtmlTask extends AsyncTask {
    final ToolbarActivity activity;
    final String baseUrl;
    final WebView webView;

    LoadHtmlTask(ToolbarActivity activity, WebView webView, String baseUrl) {
        this.activity = activity;
        this.webView = webView;
        this.baseUrl = baseUrl;
    }

    protected String loadHtml(String... params) {
        return WebViewActivity.resolveFileUrl(this.activity, params[0]);
    }

    protected void showHtml(String result) {
        // Nothing happens while the activity is finishing. A null result only clears the loading
        // state; on success the loading state is not changed here.
        if (!this.activity.isFinishing()) {
            if (result != null) {
                this.webView.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "UTF-8", this.baseUrl);
            } else {
                this.activity.setLoading(false);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        // Only the first parameter is used.
        return loadHtml((String) objArr[0]);
    }

    @Override
    protected void onPostExecute(Object obj) {
        showHtml((String) obj);
    }
}
