package device;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DEVICE STAND-IN (not part of the app): the phone's web view engine behind android.webkit.WebView.
 * Robolectric's ShadowWebView only records what it is given; this one loads pages as the phone does:
 * loadUrl fetches http(s) pages over the JVM's network (the replacement server, by the host settings),
 * bundled pages and files; every load (also loadData/loadDataWithBaseURL) calls the WebViewClient's
 * onPageStarted and onPageFinished (onReceivedError when a page can't be had), and a redirect goes
 * through shouldOverrideUrlLoading. A back/forward history keeps each page with its content. The user
 * taps a page's links (through shouldOverrideUrlLoading) and form buttons (the form is sent, GET or
 * POST) and labels (a checkbox toggles, a text field takes the cursor) and types into its form fields. The
 * page's scripts and those the app sends (evaluateJavascript, javascript: URLs) run in Rhino (PageScripts).
 * Registered for every run in src/test/resources/robolectric.properties.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

    /**
     * One page of the history: its address, base for links, HTML, what the user or a script typed into its
     * fields and checked (by field name, else "#" and its id), the field with the cursor, its scripts' engine.
     */
    static final class Page {
        final String url;
        final String base;
        final String html;
        final Map<String, String> typed = new LinkedHashMap<>();
        final Map<String, Boolean> checked = new LinkedHashMap<>();
        String focused;
        PageScripts scripts;

        Page(String url, String base, String html) {
            this.url = url;
            this.base = base;
            this.html = html;
        }

        String title() {
            Matcher m = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
            return m.find() ? Html.fromHtml(m.group(1)).toString().trim() : url;
        }
    }

    private static final Pattern INPUT = Pattern.compile("(?is)<input\\b[^>]*>|<textarea\\b[^>]*>.*?</textarea>|<select\\b[^>]*>.*?</select>");
    private static final Pattern FORM = Pattern.compile("(?is)<form\\b([^>]*)>(.*?)</form>");
    private static final Pattern LINK = Pattern.compile("(?is)<a\\s[^>]*href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>");
    private static final Pattern LABEL = Pattern.compile("(?is)<label\\b([^>]*)>(.*?)</label>");
    private static final Pattern SCRIPT = Pattern.compile("(?is)<script\\b([^>]*)>(.*?)</script>");

    private final List<Page> pages = new ArrayList<>();
    private int index = -1;
    private boolean destroyed;

    private WebView view() {
        return (WebView) realView;
    }

    // ------------------------------------------------------------------ what the app calls

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url.startsWith("javascript:")) {
            evaluateJavascript(url.substring("javascript:".length()), null);
            return;
        }
        super.loadUrl(url, additionalHttpHeaders);
        later(() -> open(url, "GET", null, additionalHttpHeaders));
    }

    /** The script runs in the shown page after the app's call returns; the callback gets its value as JSON. */
    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        later(() -> {
            Page page = current();
            String result = page != null ? scripts(page).run(script, page.url) : null;
            if (resultCallback != null) {
                resultCallback.onReceiveValue(result != null ? result : "null");
            }
        });
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        Page page = new Page(historyUrl != null ? historyUrl : "about:blank", baseUrl, data == null ? "" : data);
        later(() -> show(page, true));
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        String html = "base64".equals(encoding) ? new String(android.util.Base64.decode(data, 0), StandardCharsets.UTF_8) : data;
        Page page = new Page("about:blank", null, html == null ? "" : html);
        later(() -> show(page, true));
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        Page page = current();
        if (page != null) {
            later(() -> {
                if (page.url.startsWith("http")) {
                    open(page.url, "GET", null, null);
                } else {
                    show(page, false);
                }
            });
        }
    }

    @Implementation
    @Override
    protected boolean canGoBack() {
        return index > 0;
    }

    @Implementation
    @Override
    protected boolean canGoForward() {
        return index < pages.size() - 1;
    }

    @Implementation
    @Override
    protected void goBack() {
        goBackOrForward(-1);
    }

    @Implementation
    @Override
    protected void goForward() {
        goBackOrForward(1);
    }

    @Implementation
    @Override
    protected void goBackOrForward(int steps) {
        int to = index + steps;
        if (steps != 0 && to >= 0 && to < pages.size()) {
            index = to;
            Page page = pages.get(to);
            later(() -> show(page, false));
        }
    }

    @Implementation
    @Override
    protected void clearHistory() {
        super.clearHistory();
        if (index >= 0) {
            Page page = pages.get(index);
            pages.clear();
            pages.add(page);
            index = 0;
        }
    }

    @Implementation
    @Override
    protected String getUrl() {
        Page page = current();
        return page != null ? page.url : super.getUrl();
    }

    @Implementation
    @Override
    protected String getOriginalUrl() {
        return getUrl();
    }

    @Implementation
    @Override
    protected String getTitle() {
        Page page = current();
        return page != null ? page.title() : super.getTitle();
    }

    @Implementation
    @Override
    protected WebBackForwardList copyBackForwardList() {
        final List<Page> list = new ArrayList<>(pages);
        final int at = index;
        return new WebBackForwardList() {
            @Override
            public WebHistoryItem getCurrentItem() {
                return at < 0 ? null : getItemAtIndex(at);
            }

            @Override
            public int getCurrentIndex() {
                return at;
            }

            @Override
            public WebHistoryItem getItemAtIndex(int i) {
                return item(list.get(i));
            }

            @Override
            public int getSize() {
                return list.size();
            }

            @Override
            protected WebBackForwardList clone() {
                return this;
            }
        };
    }

    private static WebHistoryItem item(Page page) {
        return new WebHistoryItem() {
            @Override
            public int getId() {
                return System.identityHashCode(page);
            }

            @Override
            public String getUrl() {
                return page.url;
            }

            @Override
            public String getOriginalUrl() {
                return page.url;
            }

            @Override
            public String getTitle() {
                return page.title();
            }

            @Override
            public android.graphics.Bitmap getFavicon() {
                return null;
            }

            @Override
            protected WebHistoryItem clone() {
                return this;
            }
        };
    }

    @Implementation
    @Override
    protected void destroy() {
        super.destroy();
        destroyed = true;
    }

    // ------------------------------------------------------------------ loading

    private Page current() {
        return index >= 0 ? pages.get(index) : null;
    }

    /** The engine works after the app's call returns, on the main thread, as the phone's does. */
    private void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                r.run();
            }
        });
    }

    /** Loads an address (following redirects through shouldOverrideUrlLoading) and shows it. */
    private void open(String url, String method, String body, Map<String, String> headers) {
        WebViewClient client = getWebViewClient();
        String at = url;
        for (int hop = 0; hop < 10; hop++) {
            try {
                if (at.startsWith("file:///android_asset/")) {
                    try (InputStream in = view().getContext().getAssets().open(at.substring("file:///android_asset/".length()))) {
                        show(new Page(at, at, new String(in.readAllBytes(), StandardCharsets.UTF_8)), true);
                    }
                    return;
                }
                if (at.startsWith("file://")) {
                    show(new Page(at, at, new String(Files.readAllBytes(new File(Uri.parse(at).getPath()).toPath()), StandardCharsets.UTF_8)), true);
                    return;
                }
                if (at.startsWith("about:")) {
                    show(new Page(at, null, ""), true);
                    return;
                }
                if (!at.startsWith("http://") && !at.startsWith("https://")) {
                    fail(at, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME");
                    return;
                }
                HttpURLConnection c = (HttpURLConnection) new URL(at).openConnection();
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(10000);
                c.setReadTimeout(15000);
                c.setRequestMethod(method);
                if (headers != null) {
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        c.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
                if (body != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream os = c.getOutputStream()) {
                        os.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = c.getResponseCode();
                String location = c.getHeaderField("Location");
                if (status >= 300 && status < 400 && location != null) {
                    // a redirect: the app may take it over (e.g. its own scheme), else the engine follows it
                    location = resolve(at, location);
                    if (client != null && client.shouldOverrideUrlLoading(view(), location)) {
                        // the load ends there; the engine still reports it finished, as the phone's does
                        client.onPageFinished(view(), at);
                        return;
                    }
                    at = location;
                    method = "GET";
                    body = null;
                    continue;
                }
                InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        stream.transferTo(bytes);
                    }
                }
                show(new Page(at, at, new String(bytes.toByteArray(), charset(c.getContentType()))), true);
                return;
            } catch (IOException e) {
                if (!at.startsWith("http")) {
                    fail(at, WebViewClient.ERROR_FILE_NOT_FOUND, "net::ERR_FILE_NOT_FOUND");
                } else if (e instanceof java.net.UnknownHostException) {
                    fail(at, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED");
                } else if (e instanceof java.net.SocketTimeoutException) {
                    fail(at, WebViewClient.ERROR_TIMEOUT, "net::ERR_TIMED_OUT");
                } else {
                    fail(at, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED");
                }
                return;
            }
        }
        fail(at, WebViewClient.ERROR_REDIRECT_LOOP, "net::ERR_TOO_MANY_REDIRECTS");
    }

    private void fail(String url, int code, String description) {
        WebViewClient client = getWebViewClient();
        if (client != null) {
            client.onReceivedError(view(), code, description, url);
        }
        show(new Page(url, url, "<html><head><title>" + TextUtils.htmlEncode(url) + "</title></head><body><h3>Webpage not available</h3>"
                + "<p>The webpage at " + TextUtils.htmlEncode(url) + " could not be loaded because:</p><p>" + description
                + "</p></body></html>"), true);
    }

    /**
     * Puts the page in the history (a new entry, or the one it is at) and tells the clients: started when it
     * is there (after any redirects, as the phone's engine reports it), then finished.
     */
    private void show(Page page, boolean newEntry) {
        if (newEntry) {
            if (index >= 0 && pages.get(index).url.equals(page.url) && !page.url.equals("about:blank")) {
                pages.set(index, page); // the same address again replaces its entry
            } else {
                pages.subList(index + 1, pages.size()).clear();
                pages.add(page);
                index = pages.size() - 1;
            }
        }
        WebViewClient client = getWebViewClient();
        WebChromeClient chrome = getWebChromeClient();
        if (client != null) {
            client.onPageStarted(view(), page.url, null);
        }
        // the page's own scripts run as it loads, each time it is shown
        page.scripts = new PageScripts(this, page);
        Matcher script = SCRIPT.matcher(page.html);
        while (script.find()) {
            if (attr("<script " + script.group(1) + ">", "src", null) == null) {
                page.scripts.run(script.group(2), page.url);
            }
        }
        if (chrome != null) {
            chrome.onReceivedTitle(view(), page.title());
            chrome.onProgressChanged(view(), 100);
        }
        if (client != null) {
            client.onPageFinished(view(), page.url);
        }
    }

    private PageScripts scripts(Page page) {
        if (page.scripts == null) {
            page.scripts = new PageScripts(this, page);
        }
        return page.scripts;
    }

    private static Charset charset(String contentType) {
        Matcher m = Pattern.compile("(?i)charset=\"?([\\w.-]+)").matcher(contentType == null ? "" : contentType);
        try {
            return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
        } catch (RuntimeException e) {
            return StandardCharsets.UTF_8;
        }
    }

    private static String resolve(String base, String href) {
        if (href.matches("(?s)^[a-zA-Z][a-zA-Z0-9+.-]*:.*") || base == null) {
            return href;
        }
        try {
            return new URL(new URL(base), href).toString();
        } catch (IOException e) {
            return href;
        }
    }

    // ------------------------------------------------------------------ what the user sees and does

    /** The HTML of the shown page, or null while none is shown. */
    String html() {
        Page page = current();
        return page != null ? page.html : null;
    }

    /** The shown page's HTML with its form fields written out as text ([typed], [ ] checkbox, button label). */
    String shownHtml() {
        Page page = current();
        if (page == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        Matcher m = INPUT.matcher(page.html);
        while (m.find()) {
            String tag = m.group();
            String type = attr(tag, "type", "text").toLowerCase();
            String text;
            if (tag.regionMatches(true, 0, "<select", 0, 7) || tag.regionMatches(true, 0, "<textarea", 0, 9)) {
                text = "[" + value(page, tag) + "]";
            } else if (type.equals("hidden")) {
                text = "";
            } else if (type.equals("submit") || type.equals("button") || type.equals("reset")) {
                text = " " + attr(tag, "value", "Submit") + " ";
            } else if (type.equals("checkbox") || type.equals("radio")) {
                text = checked(page, tag) ? "[x] " : "[ ] ";
            } else {
                String v = value(page, tag);
                if (type.equals("password")) {
                    v = v.replaceAll(".", "\u2022");
                }
                text = "[" + v + (v.isEmpty() ? "(" + attr(tag, "placeholder", attr(tag, "name", "")) + ")" : "") + "]";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(TextUtils.htmlEncode(text)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Types into the shown page's field with the cursor, else its first empty text field; false when it has none. */
    boolean type(String text) {
        Page page = current();
        if (page == null) {
            return false;
        }
        Matcher m = INPUT.matcher(page.html);
        while (m.find()) {
            String tag = m.group();
            String type = attr(tag, "type", "text").toLowerCase();
            boolean field = tag.regionMatches(true, 0, "<textarea", 0, 9) || (tag.regionMatches(true, 0, "<input", 0, 6)
                    && type.matches("text|password|email|search|tel|url|number|date"));
            if (page.focused != null ? key(tag).equals(page.focused) : field && !key(tag).isEmpty() && value(page, tag).isEmpty()) {
                page.typed.put(key(tag), value(page, tag) + text);
                return true;
            }
        }
        return false;
    }

    /** Taps the link or form button with this label on the shown page; false when there is none. */
    boolean tap(String text) {
        Page page = current();
        if (page == null) {
            return false;
        }
        // the label exactly, else a label that holds the text
        for (boolean exact : new boolean[] {true, false}) {
            Matcher link = LINK.matcher(page.html);
            while (link.find()) {
                if (matches(Html.fromHtml(link.group(2)).toString(), text, exact)) {
                    String href = Html.fromHtml(link.group(1)).toString();
                    // the link's onclick runs first and may cancel the click
                    if (scripts(page).click(link.group()) && !href.startsWith("javascript:") && !href.startsWith("#")) {
                        navigate(resolve(page.base, href), "GET", null);
                    }
                    return true;
                }
            }
            Matcher form = FORM.matcher(page.html);
            while (form.find()) {
                Matcher b = Pattern.compile("(?is)<input\\b[^>]*type\\s*=\\s*[\"']?submit[^>]*>|<button\\b[^>]*>(.*?)</button>").matcher(form.group(2));
                while (b.find()) {
                    String label = b.group(1) != null ? Html.fromHtml(b.group(1)).toString() : attr(b.group(), "value", "Submit");
                    if (matches(label, text, exact)) {
                        submit(page, form.group(1), form.group(2), b.group());
                        return true;
                    }
                }
            }
            // a label: its checkbox toggles (a radio button is chosen), its text field takes the cursor
            Matcher label = LABEL.matcher(page.html);
            while (label.find()) {
                String field = field(page, attr("<label " + label.group(1) + ">", "for", ""));
                if (field != null && matches(Html.fromHtml(label.group(2)).toString(), text, exact)) {
                    String type = attr(field, "type", "text").toLowerCase();
                    if (type.equals("checkbox") || type.equals("radio")) {
                        page.checked.put(key(field), type.equals("radio") || !checked(page, field));
                    } else {
                        page.focused = key(field);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matches(String label, String text, boolean exact) {
        String shown = label.replaceAll("\\s+", " ").trim().toLowerCase();
        String wanted = text.replaceAll("\\s+", " ").trim().toLowerCase();
        return exact ? shown.equals(wanted) : !shown.isEmpty() && shown.contains(wanted);
    }

    /** Sends a form as the phone's engine does: its fields (and the pressed button) to its action. */
    private void submit(Page page, String formAttrs, String formHtml, String button) {
        StringBuilder query = new StringBuilder();
        Matcher m = INPUT.matcher(formHtml);
        while (m.find()) {
            String tag = m.group();
            String name = attr(tag, "name", "");
            String type = attr(tag, "type", "text").toLowerCase();
            boolean skip = name.isEmpty() || ((type.equals("submit") || type.equals("button") || type.equals("reset")) && !tag.equals(button))
                    || ((type.equals("checkbox") || type.equals("radio")) && !checked(page, tag));
            if (!skip) {
                String v = (type.equals("checkbox") || type.equals("radio")) ? attr(tag, "value", "on") : value(page, tag);
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(name, StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8));
            }
        }
        String action = resolve(page.base, attr("<form " + formAttrs + ">", "action", page.url));
        if (attr("<form " + formAttrs + ">", "method", "get").equalsIgnoreCase("post")) {
            // a POST is not offered to shouldOverrideUrlLoading (only a redirect it brings)
            later(() -> open(action, "POST", query.toString(), null));
        } else {
            navigate(action.replaceAll("[?#].*$", "") + "?" + query, "GET", null);
        }
    }

    /** A navigation the page starts (a tapped link, a GET form): the app's client may take it over. */
    private void navigate(String url, String method, String body) {
        WebViewClient client = getWebViewClient();
        if (client == null) {
            // without a client the phone hands the address to the app that shows such links (the browser)
            view().getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        if (!client.shouldOverrideUrlLoading(view(), url)) {
            later(() -> open(url, method, body, null));
        }
    }

    /** The form field with this id (its whole tag), or null. */
    static String field(Page page, String id) {
        Matcher m = INPUT.matcher(page.html);
        while (m.find()) {
            if (!id.isEmpty() && id.equals(attr(m.group(), "id", ""))) {
                return m.group();
            }
        }
        return null;
    }

    /** What the page keeps a field's state under: its name, else "#" and its id. */
    static String key(String tag) {
        String name = attr(tag, "name", "");
        String id = attr(tag, "id", "");
        return !name.isEmpty() ? name : !id.isEmpty() ? "#" + id : "";
    }

    static boolean checked(Page page, String tag) {
        Boolean checked = page.checked.get(key(tag));
        return checked != null ? checked : tag.replaceFirst("(?s)>.*", ">").matches("(?is).*\\schecked\\b.*");
    }

    static String value(Page page, String tag) {
        String name = key(tag);
        if (page.typed.containsKey(name)) {
            return page.typed.get(name);
        }
        if (tag.regionMatches(true, 0, "<textarea", 0, 9)) {
            return Html.fromHtml(tag.replaceAll("(?is)^<textarea[^>]*>|</textarea>$", "")).toString();
        }
        if (tag.regionMatches(true, 0, "<select", 0, 7)) {
            Matcher o = Pattern.compile("(?is)<option\\b([^>]*)>(.*?)(?=<option|</select)").matcher(tag);
            String first = null;
            while (o.find()) {
                String v = attr("<option " + o.group(1) + ">", "value", Html.fromHtml(o.group(2)).toString().trim());
                if (first == null || o.group(1).matches("(?is).*\\bselected\\b.*")) {
                    first = v;
                }
            }
            return first == null ? "" : first;
        }
        return attr(tag, "value", "");
    }

    static String attr(String tag, String name, String fallback) {
        Matcher m = Pattern.compile("(?is)\\s" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(tag.replaceFirst("(?s)>.*", ">"));
        if (!m.find()) {
            return fallback;
        }
        String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
        return Html.fromHtml(v).toString();
    }
}
