/*
 * Hosts a JavaScript-enabled WebView inside a FrameLayout, driven by a web view client that each
 * subclass supplies. onCreateView builds a fresh client and WebView every time the view is created
 * and registers this fragment as the client's URL listener. Pause, resume and destroy are
 * forwarded to the WebView.
 */
package de.mirorix.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import de.mirorix.ui.ToolbarActivity;
import de.mirorix.util.BaseWebViewClient;
import de.mirorix.util.UrlListener;

/**
 * Fragment for displaying a WebView, with a WebViewClient. The WebView client is created by {@link
 * #createPresenter(ToolbarActivity)} and may be customized by subclasses.
 *
 * @param <T> type of the client
 */
public abstract class PresenterWebFragment<T extends BaseWebViewClient> extends BaseFragment
    implements UrlListener {

    private T presenter;

    private WebView webView;

    protected T getPresenter() {
        return presenter;
    }

    protected WebView getWebView() {
        return webView;
    }

    protected abstract T createPresenter(final ToolbarActivity toolbarActivity);


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        final FrameLayout outerFrame = new FrameLayout(getActivity());

        // A view recreated on the same instance would otherwise leave the old WebView alive, so it
        // is destroyed before the replacement is built.
        if (webView != null) {
            webView.destroy();
        }

        presenter = createPresenter(getToolbarActivity());
        presenter.setUrlListener(this);

        webView = new WebView(getActivity());
        webView.setWebViewClient(presenter);
        webView.getSettings().setJavaScriptEnabled(true);

        outerFrame.addView(webView);

        return outerFrame;
    }

    @Override
    public void onDestroy() {
        // Nulling the field makes a later onCreateView skip destroying it a second time.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Depends on onCreateView having run, since webView is null before that.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

}
