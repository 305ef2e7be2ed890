/*
 * WebView client for browsing screens that drives an optional progress bar and back and forward
 * buttons from page events, and sends every link to WebViewActivity.handleUrl. onPageStarted
 * records the URL in lastUrl, and onPageFinished compares it with the finished URL to tell whether
 * a load was redirected. In new-activity mode, a redirect closes the hosting activity.
 */
package de.mirorix.util;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import de.mirorix.activities.WebViewActivity;
import de.mirorix.ui.ToolbarActivity;

public class NavigationWebViewClient extends BaseWebViewClient
{
  private ProgressBar progressBar;
  private ImageButton backButton;
  private ImageButton forwardButton;
  private boolean hasNavButtons;
  private boolean showProgress;
  private boolean loadInNewActivity;
  /**
   * Non-null only between onPageStarted and a normal onPageFinished, so it marks a load in
   * progress.
   */
  private String lastUrl;

  public NavigationWebViewClient(ToolbarActivity activity, ProgressBar progressBar, ImageButton backButton, ImageButton forwardButton)
  {
    super(activity);
    this.progressBar = progressBar;
    this.backButton = backButton;
    this.forwardButton = forwardButton;
    // The buttons are updated only when both exist.
    this.hasNavButtons = forwardButton != null && backButton != null;
    this.showProgress = false;
    this.loadInNewActivity = false;
    this.lastUrl = null;
  }

  /**
   * Set to TRUE to open WebViews in extra Activities.<br>
   * Default: FALSE
   */
  public void setLoadInNewActivity(boolean loadInNewActivity)
  {
    this.loadInNewActivity = loadInNewActivity;
  }

  /**
   * Show spinning wheel to indicate the progress of the WebView. Setting this to TRUE requires to pass a valid progressBar in the constructor.<br>
   * Default: FALSE
   */
  public void setShowProgress(boolean showProgress)
  {
    this.showProgress = showProgress;
  }

  @Override
  public void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);
    if (view != null)
    {
      DebugLog.error(getClass(), "page finished: " + lastUrl + " " + url + " " + view.getTitle());

      // Example: in new-activity mode, a page started at .../a and finished at .../b finishes the
      // activity. A null title finishes it too, and in both cases lastUrl stays set.
      if (loadInNewActivity && (lastUrl != null && !lastUrl.equals(url) || view.getTitle() == null))
      {
        DebugLog.error(getClass(), "LoadInNewActivityInstance is true and " + lastUrl + " redirected to " + url + ". Activity finished.");
        ToolbarActivity activity = getActivity();
        if (activity != null)
          activity.finish();
      }
      else
      {
        lastUrl = null;
        if (showProgress && progressBar != null && progressBar.isShown())
          progressBar.setVisibility(View.GONE);

        if (hasNavButtons)
        {
          // Alpha 255 is fully opaque and 102 is 40 percent, which dims a button whose direction
          // has no history; invalidate redraws it.
          if (view.canGoForward())
            forwardButton.getBackground().setAlpha(255);
          else
            forwardButton.getBackground().setAlpha(102);
          forwardButton.invalidate();

          if (view.canGoBack())
            backButton.getBackground().setAlpha(255);
          else
            backButton.getBackground().setAlpha(102);
          backButton.invalidate();
        }
      }
    }
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap facIcon)
  {
    super.onPageStarted(view, url, facIcon);
    DebugLog.error(getClass(), "page started: " + url);
    lastUrl = url;
    if (showProgress && progressBar != null)
      progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // The last argument is true only in new-activity mode while a load is in progress; returning
    // true keeps the WebView from loading the URL itself.
    WebViewActivity.handleUrl(getActivity(), view, url, this.loadInNewActivity, loadInNewActivity && lastUrl != null);
    return true;
  }
}
