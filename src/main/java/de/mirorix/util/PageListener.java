package de.mirorix.util;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Listener for the page load events of a {@link WebView}.
 * 
 */
public interface PageListener {
	/**
	 * The favicon passed on from WebView may be null.
	 */
	void onPageStarted(WebView view, String url, Bitmap icon);

	void onPageFinished(WebView view, String url);
}
