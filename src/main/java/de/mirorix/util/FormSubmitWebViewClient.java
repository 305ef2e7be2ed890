package de.mirorix.util;

import android.os.Bundle;
import android.webkit.WebView;

import de.mirorix.ui.ToolbarActivity;

public class FormSubmitWebViewClient extends BaseWebViewClient
{
  private JsDataBridge formHandler;

  IntentCallback submitListener;

  public FormSubmitWebViewClient(ToolbarActivity activity)
  {
    super(activity);
  }

  /**
   * Triggers data extraction from the given WebView.
   */
  public void extractFormData(WebView webView)
  {
    if (formHandler != null)
      formHandler.extractData(webView);
  }

  /**
   * Registers form data bridge and submit receiver.
   * 
   * @param webView
   *          View to inject JavaScript.
   * @param params
   *          Values to extract from bundle and inject into the WebView.
   * @param callback
   *          Receiver of submitted form data.
   */
  public void initForm(WebView webView, Bundle params, IntentCallback callback)
  {
    // Replaces any earlier bridge. Until this is called, loads and the form URL get no special
    // handling.
    formHandler = new JsDataBridge(webView, params);
    this.submitListener = callback;
  }

  @Override
  public void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);

    if (formHandler != null)
      formHandler.fillData(view);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    boolean canLoad;

    if (url.startsWith("continue://form") && formHandler != null)
    {
      DebugLog.info(getClass(), "extracting data after user pressed send-button");
      // The forwarder reads submitListener when data arrives, so the latest registered callback
      // receives it.
      formHandler.extractData(view, new IntentForwarder(this));
      canLoad = true;
    }
    else
      canLoad = super.shouldOverrideUrlLoading(view, url);

    return canLoad;
  }
}
