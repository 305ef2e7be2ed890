package de.mirorix.fragments;

import de.mirorix.conditions.HtmlPage;
import de.mirorix.navigation.UrlActionHandler;
import de.mirorix.ui.ToolbarActivity;
import de.mirorix.util.BaseWebViewClient;
import de.mirorix.util.DebugLog;
import de.mirorix.util.PageListenerWebViewClient;

/**
 * Web fragment that renders an object to HTML through an HtmlPage from the subclass, then loads it
 * into the WebView through the presenter.
 */
public abstract class ContentPreloader<T> extends PresenterWebFragment {

    private HtmlPage<T> htmlPage;

    /**
     * Called once, with the first non-null object. May return null, and then preload and show do
     * nothing.
     */
    protected abstract HtmlPage<T> createLoader(T o);

    protected PageListenerWebViewClient createAdapter(ToolbarActivity activity) {
        return new PageListenerWebViewClient(activity);
    }

    @Override
    public void onUrl(String url) {
        UrlActionHandler.handleUrl(getBaseActivity(), url);
    }

    @Override
    protected BaseWebViewClient createPresenter(ToolbarActivity activity) {
        return createAdapter(activity);
    }

    /**
     * Preload the HTML representation for the given object.
     * <p>
     * The WebView is not updated yet.
     * The loader is created only once and reused afterwards.
     * </p>
     * <p>This does not require a WebView, it can be done right away.</p>
     */
    public void preload(T object) {
        if (object != null) {
            if (htmlPage == null) {
                htmlPage = createLoader(object);
            }
            // createLoader may have returned null.
            if (htmlPage != null) {
                htmlPage.render(object);
                DebugLog.info(getClass(), "Preloaded webview content");
            }
        }
    }

    /**
     * Load the WebView with the formatted content of an object.
     * <p>The WebView must be present at this point.</p>
     */
    public void show(T object) {
        if (object != null) {
            // Renders this object first, so the page matches it even if an earlier preload used
            // another object.
            preload(object);
            // The cast holds because createPresenter returns what createAdapter builds, a
            // PageListenerWebViewClient.
            if (htmlPage != null) {
                ((PageListenerWebViewClient) getPresenter()).addListener(htmlPage);
                htmlPage.load(object, getWebView());
            }
        }
    }

    /**
     * Requires the WebView to exist. True once it has loaded any URL.
     */
    protected boolean hasUrl() {
        return getWebView().getUrl() != null;
    }

}
