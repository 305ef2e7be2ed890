/*
 * Shows Twitter's authorization page in a dialog, with a WebView under a custom title bar.
 * onCreate builds a vertical layout, adds the title bar and then the WebView, which loads the URL
 * after cookies are cleared, and sizes the layout to the display. TwitterAuthWebViewClient drives
 * the rest. It shows loadingDialog while pages load and copies the page title into titleView. It
 * passes the callback URL or a load error to listener and then dismisses the dialog.
 */
package de.mirorix.share;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;

public class TwitterAuthDialog extends Dialog {

	private String			authUrl;
	ShareStatusListener		listener;
	WebView					webView;
	private LinearLayout	contentLayout;
	TextView				titleView;
	ProgressDialog			loadingDialog;

	// Layout parameters that fill the parent in both directions.
	static final FrameLayout.LayoutParams	FULL_SCREEN_PARAMS	= 
			new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);

	public TwitterAuthDialog(final Context context, final String url, final ShareStatusListener callback) {
		super(context);

		authUrl = url;
		listener = callback;
	}

	private void buildTitleBar() {

		// Android requires window features to be requested before content is added, which is why
		// onCreate calls this before addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.twitter_icon);

		titleView = new TextView(getContext());
		titleView.setText("Twitter");
		// The colours are ARGB with full alpha: white bold text on a light blue background.
		titleView.setTextColor(0xFFFFFFFF);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setBackgroundColor(0xFFBBD7E9);
		titleView.setPadding(6, 4, 4, 4);
		titleView.setCompoundDrawablePadding(6);
		titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		contentLayout.addView(titleView);
	}

	private void loadAuthPage() {

		// Here we clear the cookies to ensure we have a fresh session with Twitter.
		CookieSyncManager.createInstance(getContext());
		CookieManager.getInstance().removeAllCookie();

		// Now we'll load the Twitter URL for the user to start the login process.
		webView = new WebView(this.getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		webView.setWebViewClient(new TwitterAuthWebViewClient(this));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(authUrl);
		webView.setLayoutParams(FULL_SCREEN_PARAMS);

		contentLayout.addView(webView);

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadingDialog = new ProgressDialog(getContext());
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setMessage(getContext().getString(R.string._Wird_geladen_____));

		// The layout has to exist before buildTitleBar and loadAuthPage run, because both add
		// their views to it, in the order title first, then WebView.
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		buildTitleBar();
		loadAuthPage();

		final WindowManager wm = (WindowManager) getWindow().getWindowManager();
		final Display display = wm.getDefaultDisplay();

		// By default we'll take 75% of the width and height of the display.
		double widthMax = display.getWidth() * 0.75;
		double heightMax = display.getHeight() * 0.75;

		// In portrait mode we'll take 87% of the width and 82% of the height instead.
		if (display.getWidth() < display.getHeight()) {
			widthMax = display.getWidth() * 0.87;
			heightMax = display.getHeight() * 0.82;
		}

		// The int casts truncate. A 1080x1920 portrait display gives 939 by 1574 pixels, and a
		// 1920x1080 landscape one gives 1440 by 810.
		addContentView(contentLayout, new FrameLayout.LayoutParams((int) widthMax,
				(int) heightMax));

	}
}
