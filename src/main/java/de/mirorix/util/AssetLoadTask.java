package de.mirorix.util;

import android.app.Activity;
import android.webkit.WebView;

import com.drasator.common.AsyncJob;

/**
 * Reads one asset file and shows its HTML in the WebView passed to load().
 */
public class AssetLoadTask extends AsyncJob
{
  private Activity activity;
  private WebView webView;

  public AssetLoadTask(Activity activity)
  {
    this.activity = activity;
  }

  /**
   * Reads an HTML asset file and returns its content.
   * 
   * @param params
   *          Asset file path
   * @return The file contents or NULL if not found / not readable
   */
  protected String readAsset(String... params)
  {
    return AssetUtils.readAsset(activity, params[0]);
  }

  /**
   * Shows text with <code>loadDataWithBaseUrl()</code>.
   */
  protected void showHtml(String data)
  {
    // Skipped when reading failed or the activity is finishing. The asset base URL lets relative
    // links in the HTML resolve to other assets.
    if (data != null && !activity.isFinishing())
      webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);
  }

  public void load(String assetFile, WebView webView)
  {
    this.webView = webView;
    // Only the first path is read.
    runOnPool((Object[]) new String[]{assetFile});
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return readAsset((String[]) params);
  }

  @Override
  protected void onPostExecute(Object data)
  {
    showHtml((String) data);
  }
}
