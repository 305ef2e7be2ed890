/*
 * Shows the general terms page in a web view and lets the user accept it. At first onCreateView
 * shows only a progress indicator, then TermsPageCheckTask checks the page's HTTP status and
 * either loads the page or flags an error. TermsWebViewClient calls updateViews when the page
 * finishes or fails, which replaces the progress indicator with either the page and confirm button
 * or the error text. Acceptance goes to the host through GeneralTermsListener, which is set in
 * onAttach and cleared in onDetach.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;

public class GeneralTermsFragment extends Fragment {
    GeneralTermsListener listener;
    private View progressView;
    private View confirmButton;
    private View errorView;
    /**
     * Set by the status check or the web view client; updateViews reads it to choose between the
     * page and the error text.
     */
    boolean hasError;

    /**
     * German sessions get the German page, and every other language gets the English one.
     */
    private String getTermsUrl() {
        return AppConfig2.getSessionProvider().resolveLanguage().equals("de") ? "http://www.terms.example/mobile/de/agb.html" : "http://www.terms.example/mobile/en/agb.html";
    }

    final void updateViews(final WebView webView) {
        progressView.setVisibility(View.GONE);
        confirmButton.setVisibility(hasError ? View.GONE : View.VISIBLE);
        errorView.setVisibility(hasError ? View.VISIBLE : View.GONE);
        if (webView != null) {
            webView.setVisibility(hasError ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The host must implement GeneralTermsListener; otherwise attaching fails with a
            // ClassCastException naming the context.
            listener = (GeneralTermsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IGeneralTermsAcceptedListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // top view
        final View result = inflater.inflate(R.layout.fragment_general_terms, container, false);

        // progress until page loaded
        progressView = result.findViewById(R.id.general_terms_progress);
        progressView.setVisibility(View.VISIBLE);

        // confirm button (invisible until page loaded)
        confirmButton = result.findViewById(R.id.confirm_button);
        confirmButton.setVisibility(View.GONE);

        // error display (invisible unless error cause)
        errorView = result.findViewById(R.id.general_terms_error_text);
        errorView.setVisibility(View.GONE);

        // web view (invisible until page loaded)
        final WebView webView = (WebView) result.findViewById(R.id.general_terms_webview);
        webView.setWebViewClient(new TermsWebViewClient(this));
        // A click on the confirm button is reported to the host as acceptance.
        confirmButton.setOnClickListener(new GeneralTermsClickListener(this));

        // asynchronously check for correct HTTP status before load
        new TermsPageCheckTask(this, webView, getTermsUrl()).execute(new Void[0]);

        return result;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
}
