/*
 * An AsyncTask that calls WebViewActivity.buildFeedHtml on a background thread and loads the
 * result into the web view on the main thread.
 */
package de.mirorix.activities;

import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.ui.ToolbarActivity;

/**
 * Builds feed HTML from the feed URL in the first parameter and shows it, or shows a connection
 * error toast.
 */
final class LoadWebPageTask extends AsyncTask {
    final ToolbarActivity activity;
    final WebView webView;

    LoadWebPageTask(ToolbarActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    protected String loadHtml(String... params) {
        return WebViewActivity.buildFeedHtml(this.activity, params[0]);
    }

    protected void showHtml(String result) {
        if (!this.activity.isFinishing()) {
            // A missing web view is handled like a failed load: a toast, then the loading state is
            // cleared. On success the loading state is left unchanged here.
            if (result == null || this.webView == null) {
                Toast.makeText(this.activity, R.string.Es_konnte_leider_keine_Verbindung_zu_der_Webseite_hergestellt_werden_, Toast.LENGTH_LONG).show();
                this.activity.setLoading(false);
                return;
            }
            // With a null base and history URL, relative links in the feed HTML have no base to
            // resolve against.
            this.webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
        }
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return loadHtml((String) objArr[0]);
    }

    @Override
    protected void onPostExecute(Object obj) {
        showHtml((String) obj);
    }
}
