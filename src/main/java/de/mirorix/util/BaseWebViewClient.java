/*
 * Base WebView client that ties page loading to a ToolbarActivity. onPageStarted turns the loading
 * indicator on, and onPageFinished turns it off and may copy the page title into the toolbar.
 * Every link navigation goes to an optional UrlListener instead of being loaded by the WebView.
 */
package de.mirorix.util;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.mirorix.ui.ToolbarActivity;

public abstract class BaseWebViewClient extends WebViewClient
{
  private ToolbarActivity activity;
  private UrlListener urlListener;

  protected BaseWebViewClient(ToolbarActivity activity) {
    this.activity = activity;
  }

  protected ToolbarActivity getActivity() {
    return activity;
  }

  public void setUrlListener(UrlListener listener)
  {
    this.urlListener = listener;
  }

  @Override
  public void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);
    if (activity != null) {
      activity.setLoading(false);
      // Titles that look like a URL or file name (about:blank, a data: or file: prefix, a trailing
      // .html) are skipped, so the toolbar keeps its current title.
      if (view != null && view.getTitle() != null && view.getTitle().length() > 0 && !view.getTitle().equals("about:blank")
          && !view.getTitle().startsWith("data:") && !view.getTitle().startsWith("file:") && !view.getTitle().endsWith(".html")) {
        activity.setToolbarTitle(view.getTitle());
      }
    }
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap facIcon)
  {
    super.onPageStarted(view, url, facIcon);
    if (activity != null) {
      activity.setLoading(true);
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    if (urlListener != null)
    {
      urlListener.onUrl(url);
    }
    return true;
  }
}
