/*
 * Moves values between an Android WebView page and the app for a list of HtmlElements passed in
 * the extras. The bridge registers itself on the page as the JavaScript object EXTRACT. Extraction
 * runs one script per element, and each script calls back read(), which saves the value in the
 * collected-object preferences and adds it to a result Intent. Once read() has run as often as
 * there are elements, the result goes to the callback. fillData goes the other way and writes the
 * stored values into the page's elements.
 */
package de.mirorix.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import de.mirorix.application.Services;
import de.mirorix.bundles.AttributeKind;
import de.mirorix.bundles.HtmlElement;

import java.util.List;

/**
 * Extracts and fills data from an HTML page.
 * 
 */
public class JsDataBridge {
	/**
	 * Counts read() calls since the last extractData. The count is compared with elements.size()
	 * to tell when every script has answered.
	 */
	private int readCount;
	private Intent result;
	private List<HtmlElement> elements;
	private IntentCallback callback;

	public JsDataBridge(WebView webView, Bundle extras) {
		// This name must match the window property used in buildExtractScript, or the scripts
		// cannot call read().
		webView.addJavascriptInterface(this, "EXTRACT");
		elements = extras.getParcelableArrayList("htmlElementsList");
		result = new Intent();
	}

	/**
	 * The stored value is inserted without quotes, so the page evaluates it as a JavaScript
	 * expression.
	 */
	private String buildFillScript(HtmlElement element) {
		String script = String.format("var element = document.getElementById('%s'); "
		        + "if (element != null) { element.%s=%s; }",
		        element.getContent(), element.getType().getAttributeName(),
		        Services.getCollectedObjectsPreferences().getStoredValue(element));
		DebugLog.debug(this.getClass(), script);

		return script;
	}

	/**
	 * The script calls read exactly once per element, passing null when no element has that id.
	 * That keeps readCount able to reach the element count.
	 */
	private String buildExtractScript(AttributeKind type, String contentId) {
		String script = String.format("var element = document.getElementById('%s'); "
		        + "if (element != null) { window.%s.read('%s','%s',element.%s); } else { window.%s.read('%s','%s',null); }",
		        contentId, "EXTRACT", type.name(), contentId, type.getAttributeName(), "EXTRACT", type.name(), contentId);
		DebugLog.debug(this.getClass(), script);

		return script;
	}

	@SuppressLint("NewApi")
	private static void runScript(WebView webView, String script) {
		// evaluateJavascript exists from KitKat on. Older versions run the same script through a
		// javascript: URL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(script, null);
		} else {
			webView.loadUrl("javascript:" + script);
		}
	}

	public void extractData(WebView webView) {
		// Reset so each extraction counts afresh. The result Intent is not reset, so extras from
		// earlier runs stay in it.
		readCount = 0;

		for (HtmlElement element : elements) {
			String script = buildExtractScript(element.getType(), element.getContent());
			runScript(webView, script);
		}
	}

	/**
	 * Extract data from WebView and deliver it to callback when finished.
	 * 
	 * @param webView
	 *        the web view to read from
	 * @param callback
	 *        receives the collected data
	 */
	public void extractData(WebView webView, IntentCallback callback) {
		this.callback = callback;
		extractData(webView);
	}

	public void fillData(WebView webView) {
		for (HtmlElement element : elements) {
			String script = buildFillScript(element);
			runScript(webView, script);
		}
	}

	@JavascriptInterface
	public void read(String type, String key, String value) {
		DebugLog.debug(this.getClass(), type + " " + key + " " + (value != null ? value : "null"));

		if (value != null) {
			Services.getCollectedObjectsPreferences().saveString(key, value);
			// The type string comes from AttributeKind.name() in the script, so valueOf finds a
			// constant. For BOOL, only the exact text "true" gives true.
			switch (AttributeKind.valueOf(type)) {
			case STRING:
				result.putExtra(key, value);
				break;
			case BOOL:
				result.putExtra(key, value.equals("true"));
				break;
			default:
				break;
			}
		}

		// The count also rises for null values, so missing elements still count toward completion.
		readCount++;

		// If all elements' data has been read, send it back to the callback.
		if (readCount >= elements.size() && callback != null) {
			callback.deliver(result);
		}
	}
}
