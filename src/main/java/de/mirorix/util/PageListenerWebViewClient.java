/*
 * WebView client that lets its base class handle each page start and finish, then passes the event
 * to the registered listeners in the order they were added.
 */
package de.mirorix.util;

import android.graphics.Bitmap;
import android.webkit.WebView;

import de.mirorix.ui.ToolbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Web view client that forwards page start and page finish events to the registered listeners.
 * 
 */
public class PageListenerWebViewClient extends BaseWebViewClient {

	private List<PageListener> listeners = new ArrayList<PageListener>();

	/**
	 * Standard Constructor.
	 * 
	 * @param appCompatActivity
	 *        The hosting activity.
	 */
	public PageListenerWebViewClient(ToolbarActivity appCompatActivity) {
		super(appCompatActivity);
	}

	public void addListener(PageListener listener) {
		// A listener equal to one already added is ignored, so it receives each event only once. A
		// null entry is skipped when dispatching.
		if (listeners.contains(listener) == false) {
			listeners.add(listener);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The base class runs first, so listeners see the page after the base handling is done.
		super.onPageFinished(view, url);
		for (PageListener listener : listeners) {
			if (listener != null) {
				listener.onPageFinished(view, url);
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		for (PageListener listener : listeners) {
			if (listener != null) {
				listener.onPageStarted(view, url, favicon);
			}
		}
	}

}
