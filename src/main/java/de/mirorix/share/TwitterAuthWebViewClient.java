package de.mirorix.share;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.mirorix.util.DebugLog;

/**
 * Simple view client that helps with the authentication process. It doesn't do
 * anything really fancy. It just cleans up the view and dismisses the dialog if
 * the user gets to the token callback page. Otherwise, it just displays the
 * page for the user in the child dialog.
 */
class TwitterAuthWebViewClient extends WebViewClient {

	final TwitterAuthDialog	dialog;

	TwitterAuthWebViewClient(final TwitterAuthDialog pDialog) {
		super();

		dialog = pDialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

		DebugLog.debug(getClass(), "Redirecting URL " + url);

		// Returning true stops the WebView from loading the URL itself.
		boolean isLoading = false;

		// The callback URL is passed to the listener instead of being loaded.
		if (url.startsWith("twitterapp://connect")) {
			dialog.listener.onSuccess(url);
			dialog.dismiss();
			isLoading = true;
		}

		return isLoading;
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);

		final String title = dialog.webView.getTitle();

		// Keeps the previous title when the page has none.
		if (title != null && title.length() > 0) {
			dialog.titleView.setText(title);
		}

		dialog.loadingDialog.dismiss();
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {

		DebugLog.debug(getClass(), "Loading URL: " + url);

		super.onPageStarted(view, url, favicon);

		dialog.loadingDialog.show();
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description,
			final String failingUrl) {

		DebugLog.debug(getClass(), "Page error: " + description);

		super.onReceivedError(view, errorCode, description, failingUrl);

		// Any page error ends the login and closes the dialog.
		dialog.listener.onError(description);
		dialog.dismiss();
	}
}
