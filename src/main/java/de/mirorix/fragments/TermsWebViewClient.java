/*
 * Reports the terms page's loading to the fragment. A finished page updates the fragment's views,
 * while a load error first sets the error flag, so the error text replaces the page.
 */
package de.mirorix.fragments;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.mirorix.util.DebugLog;

class TermsWebViewClient extends WebViewClient {

    final GeneralTermsFragment fragment;

    TermsWebViewClient(GeneralTermsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(final WebView webView, final String url) {
        DebugLog.info(getClass(), "page finished " + url);
        fragment.updateViews(webView);
    }

    @Override
    public void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
        DebugLog.info(getClass(), "page started " + url);
    }

    @Override
    public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
        DebugLog.info(getClass(), "received error " + errorCode + ": " + description);
        fragment.hasError = true;
        fragment.updateViews(webView);
    }

    /**
     * Returning true stops the web view from following links out of the terms page; the attempt is
     * only logged.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        DebugLog.info(getClass(), "loading " + url);
        return true;
    }
}
