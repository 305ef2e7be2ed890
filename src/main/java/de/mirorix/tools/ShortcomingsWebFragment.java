package de.mirorix.tools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Custom intro of the sign error report: the asset page given as argument "shortcomings_url". A link
 * the page does not load itself (for example continue://...) leads to the report form.
 */
public class ShortcomingsWebFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && (url.startsWith("http") || url.startsWith("file"))) {
                    return false;
                }
                if (getActivity() instanceof ShortcomingsActionListener) {
                    ((ShortcomingsActionListener) getActivity()).onBack();
                }
                return true;
            }
        });
        String url = getArguments() != null ? getArguments().getString("shortcomings_url") : null;
        if (url != null) {
            if (!url.contains("://")) {
                url = "file:///android_asset/" + url;
            }
            webView.loadUrl(url);
        }
        return webView;
    }
}
