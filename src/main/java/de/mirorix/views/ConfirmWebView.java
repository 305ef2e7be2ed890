/*
 * A WebView subclass that inflates a layout holding a confirm button and a content web view into
 * itself, and acts as a facade over them. Only the two attribute constructors read a button label,
 * from Common index 0; the context-only constructor keeps the label from the layout.
 * setOnClickListener is redirected to the confirm button without calling the superclass, so it
 * does not make the outer view clickable.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;
import de.mirorix.misc.GridStyleables;

/**
 * Web view with a confirm button; loading calls and the web view client go to the inner content web view.
 */
public class ConfirmWebView extends WebView {
	private Button confirmButton;
	private WebView contentWebView;

	public ConfirmWebView(Context context) {
		super(context);
		initLayout(context);
	}

	public ConfirmWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(context, attrs);
	}

	public ConfirmWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(context, attrs);
	}

	private void initLayout(Context context) {
		InflatedView inflatedView = InflatedView.inflate(R.layout.confirm_webview, context, this);

		confirmButton = (Button) inflatedView.findView(R.id.confirm_button);
		contentWebView = (WebView) inflatedView.findView(R.id.content_webview);
	}

	private void initFromAttributes(Context context, AttributeSet attrs) {
		// The layout must exist before the label is applied, because confirmButton stays null
		// until initLayout has run.
		initLayout(context);

		final TypedArray common = getContext().obtainStyledAttributes(attrs, GridStyleables.Common);
		String buttonLabel = common.getString(0);
		common.recycle();

		if (buttonLabel != null) {
			confirmButton.setText(buttonLabel);
		}
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		contentWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Override
	public void loadUrl(String url) {
		contentWebView.loadUrl(url);
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		confirmButton.setOnClickListener(listener);
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		contentWebView.setWebViewClient(client);
	}
}
