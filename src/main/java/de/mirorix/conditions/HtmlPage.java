package de.mirorix.conditions;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import de.mirorix.application.AppDirectories;
import de.mirorix.util.AssetUtils;
import de.mirorix.util.PageListener;

import template.engine.html.HtmlTemplate;

import java.io.File;

/**
 * Base class for building html pages from templates. The template is filled with the data of an object,
 * rendered to a html string and can be loaded into a webview.
 * 
 * @param <T>
 *          type of the bundled data objects
 */
public abstract class HtmlPage<T> implements PageListener {

  private Context context;

  private File    cacheDir;

  private String  renderedHtml;

  private boolean loadPending;

  protected HtmlPage(Context context) {
    this.context = context;
    this.cacheDir = AppDirectories.getCacheDirectory(this.context);
    loadPending = false;
  }

  private void loadHtml(WebView webview, boolean clearCache) {
    if ((webview != null) && (renderedHtml != null)) {
      try {
        if (clearCache) {
          webview.clearCache(false);
        }
        webview.loadDataWithBaseURL("file:///" + cacheDir + File.separator, renderedHtml, "text/html", "utf-8", "");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private HtmlTemplate createTemplate() {
    return AssetUtils.openParser(getContext(), getTemplateName());
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    // nothing
  }

  /*
   * (non-Javadoc)
   * @see de.mirorix.util.PageListener#onPageFinished(android.webkit.WebView, java.lang.String)
   */
  @Override
  public void onPageFinished(WebView view, String url) {
    if (loadPending) {
      loadPending = false;
      loadHtml(view, false);
    }
  }

  /**
   * implementation of this method will return the name of the html template of the page
   * 
   * @return the file name of the template
   */
  protected abstract String getTemplateName();

  /**
   * implementation of this method will fill the template with the given data
   */
  protected abstract void fillTemplate(HtmlTemplate template, T data);

  protected Context getContext() {
    return context;
  }

  /**
   * Fills the template with the given data and stores the rendered html, unless it is already rendered.
   */
  public void render(T data) {
    if (isSupported(data) && needsRender(data)) {
      HtmlTemplate template = createTemplate();
      fillTemplate(template, data);
      renderedHtml = template.out();
    }
  }

  /**
   * Clients can overwrite this to render only the data objects they can show.
   */
  protected boolean isSupported(T data) {
    return true;
  }

  /**
   * Clients can overwrite this to prevent multiple renderings of the same data object.
   */
  protected boolean needsRender(T data) {
    return renderedHtml == null;
  }

  /**
   * renders the template and loads it into the WebView
   * 
   * @param data
   *          the data that should be filled into the html template
   * @param webView
   *          the webview to load the html into
   */
  public void load(T data, WebView webView) {
    loadPending = true;
    render(data);
    loadHtml(webView, false);
  }

  /**
   * @return a rendered html string
   */
  public String getHtml() {
    return renderedHtml;
  }

  /**
   * Returns the localized string for the given resource id
   */
  protected String getString(int resId) {
    return getContext().getString(resId);
  }

  /**
   * Will truncate strings to max 50 characters followed by "...".
   * 
   * @param string String to be truncated
   * @return The truncated string
   */
  protected String truncate(String string) {
    if (string == null) {
      string = "";
    } else {
      if (string.length() > 50) {
        string = string.substring(0, 50).concat("...");
      }
    }
    return string;
  }
}
