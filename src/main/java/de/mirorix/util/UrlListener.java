package de.mirorix.util;

/**
 * Receives each URL that BaseWebViewClient intercepts instead of loading it.
 */
public interface UrlListener
{
  /**
   * Called every time when shouldOverrideUrlLoading is called.
   * 
   * @param url
   *          The url that has been clicked
   */
  void onUrl(String url);
}
