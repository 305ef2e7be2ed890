/*
 * Checks the terms URL's HTTP status before the web view loads it. fetchResponseCode opens a
 * connection, reads the status and disconnects. handleResponseCode then loads the page on 200, or
 * else marks the fragment as failed and updates its views. doInBackground and onPostExecute only
 * adapt the base class's Object-typed methods to these two.
 */
package de.mirorix.fragments;

import android.webkit.WebView;

import de.mirorix.framework.CallbackProgressTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class TermsPageCheckTask extends CallbackProgressTask {

    final GeneralTermsFragment fragment;
    private WebView webView;
    private String url;

    public TermsPageCheckTask(GeneralTermsFragment fragment, WebView webView, String url) {
        this.fragment = fragment;
        this.webView = webView;
        this.url = url;
    }

    protected Integer fetchResponseCode(final Void... params) {
        URL url = null;

        try {
            url = new URL(this.url);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        // The status stays 500 when the URL is malformed or the connection throws, so such
        // failures end in the error view like any other status that isn't 200.
        int status = 500;

        if (url != null) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                status = urlConnection.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        return status;
    }

    protected void handleResponseCode(final Integer status) {
        super.onPostExecute(status);

        // Only exactly 200 loads the page; a 404, for example, shows the error text.
        if ((status != null) && (status == HttpURLConnection.HTTP_OK)) {
            webView.loadUrl(this.url);
        } else {
            fragment.hasError = true;
            fragment.updateViews(webView);
        }
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return fetchResponseCode((Void[]) params);
    }

    @Override
    protected void onPostExecute(final Object result) {
        handleResponseCode((Integer) result);
    }
}
