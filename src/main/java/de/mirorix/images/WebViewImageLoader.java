package de.mirorix.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the images of a rendered html list in the background and puts each into the page element
 * whose id is the request's tag (TaggedRequest.buildUrl); the image itself comes from the
 * request's url (getUrl) through the image loader and its cache. Images are handed to the page as
 * data urls, so they show whatever the page's base url is.
 */
public class WebViewImageLoader extends Thread {

	private final Context context;
	private final WebView webView;
	private final List<TaggedRequest> requests;

	public WebViewImageLoader(Context context, WebView webView, List<TaggedRequest> requests) {
		this.context = context;
		this.webView = webView;
		// a copy, as the list builder may go on adding entries for the next page
		this.requests = new ArrayList<TaggedRequest>(requests);
		setPriority(Thread.MIN_PRIORITY);
	}

	@Override
	public void run() {
		ImageLoaderManager.getImageLoader(context);
		for (TaggedRequest request : requests) {
			final String url = request.getUrl();
			final String elementId = request.buildUrl();
			if (url == null || elementId == null) {
				continue;
			}
			final Bitmap bitmap = ImageHelper.loadBitmap(url);
			if (bitmap == null) {
				DebugLog.debug(getClass(), "no image for " + elementId + " from " + url);
				continue;
			}
			final String dataUrl = "data:image/png;base64," + BitmapEncoder.encode(bitmap);
			final String script = "javascript:(function(){var e=document.getElementById('"
					+ escape(elementId) + "');if(e){if(e.tagName=='IMG'){e.src='" + dataUrl
					+ "';}else{e.style.backgroundImage=\"url('" + dataUrl + "')\";}}})()";
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(script);
				}
			});
		}
	}

	private static String escape(String text) {
		return text.replace("\\", "\\\\").replace("'", "\\'");
	}
}
