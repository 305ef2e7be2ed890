/*
 * Opens web, feed and file URLs in WebViewActivity, with one instance per registered scheme prefix
 * and extras chosen by that prefix.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class WebRoute extends NavigationLink {
	public WebRoute(String prefix) {
		super(prefix + "://");
	}

	@Override
	public Intent createIntent(final Context context, final String headerText,
			final String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		// The header text is passed as given, null included.
		intent.putExtra("headerText", headerText);
		// Only the file-newcontroller route requests a new activity instance.
		intent.putExtra("loadInNewActivityInstance",
				uri.equals("file-newcontroller://"));

		// hide navigation bar?
		boolean hidenavigation = uri.equals("http-nonavigation://")
				|| uri.equals("https-nonavigation://");
		intent.putExtra("hideNavigationBar", hidenavigation);

		// remove "-nonavigation"
		String u = hidenavigation ? url.replaceFirst("-nonavigation", "") : url;

		try {
			// If the encoding is unsupported, no url extra is set. A malformed escape keeps the url
			// undecoded.
			intent.putExtra("url", URLDecoder.decode(u, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			intent.putExtra("url", u);
		}
		return intent;
	}
}
