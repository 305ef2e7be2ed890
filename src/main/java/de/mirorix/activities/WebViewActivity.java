/*
 * Full-screen web content viewer, plus a static URL router used by this and other toolbar
 * activities. handleUrl chooses by scheme and suffix. Internal URLs can be pushed into a new
 * instance of this activity, file URLs go to LoadHtmlTask, and remote PDFs go to the system
 * download manager. Web and html URLs load in the given WebView, webimage URLs are wrapped in a
 * small centered image page, feed URLs go to LoadWebPageTask, and anything else goes to
 * UrlActionHandler. buildFeedHtml turns an RSS-style feed into one HTML page, and resolveFileUrl
 * maps a file URL to a media location. onCreate sets up the WebView, its navigation client and the
 * back and forward buttons from intent extras, then routes the "url" extra through handleUrl in
 * this same instance.
 */
package de.mirorix.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.HttpRequest;
import de.mirorix.navigation.UrlActionHandler;
import de.mirorix.objects.FeedItem;
import de.mirorix.share.DownloadNotificationService;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.ui.ToolbarActivity;
import de.mirorix.util.AssetUtils;
import de.mirorix.util.DebugLog;
import de.mirorix.util.NavigationWebViewClient;
import de.mirorix.util.StreamUtils;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * view for displaying web content
 */
public class WebViewActivity extends SingleFragmentActivity implements View.OnClickListener {

    private WebView webView;

    private ImageButton backButton;
    private ImageButton forwardButton;

    private RelativeLayout contentLayout;


    /**
     * Created in onCreate with the progress bar and both buttons. onClick reuses it for file URLs
     * reached through the back history.
     */
    private NavigationWebViewClient webViewClient;

    // handles an url
    public static void handleUrl(ToolbarActivity activity, WebView webView, String url,
            boolean loadInNewActivityInstance, boolean withoutAnimation) {
        DebugLog.error(WebViewActivity.class, "Handle url intern");
        // A new instance is started only when asked, when an activity is given and when
        // isInternalUrl accepts the URL. Every other case is handled in place, which also needs a
        // non-null activity; without one, nothing happens.
        if (loadInNewActivityInstance && activity != null && isInternalUrl(url)) {
            DebugLog.error(activity.getClass(), "Loading in new activity instance");
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("loadInNewActivityInstance", true);
            if (withoutAnimation) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            activity.startActivity(intent);
        } else {
            if (activity != null) {
                // Local files other than PDFs, and all file-newcontroller URLs, are read in the
                // background by LoadHtmlTask. A file URL ending in .pdf fails every later test and
                // ends at UrlActionHandler.
                if ((url.startsWith("file://") && !url.endsWith(".pdf")) || url.startsWith(
                        "file-newcontroller://")) {
                    DebugLog.error(activity.getClass(), "Loading file url");
                    // show file in webview
                    LoadHtmlTask task = new LoadHtmlTask(activity, webView, url);
                    task.execute(url);
                } else if (url.endsWith(".html") || url.startsWith("http://") || url.startsWith(
                        "https://")) {
                    // A download happens only when the URL ends in .pdf and its only "http" is the
                    // scheme at index 0. A web PDF address that contains "http" again later, such
                    // as one with an embedded link, is loaded in the WebView instead.
                    if (url.endsWith(".pdf") && url.lastIndexOf("http") == 0) {
                        DebugLog.error(activity.getClass(), "download pdf");
                        Toast.makeText(activity, R.string.Datei_wird_heruntergeladen___,
                                Toast.LENGTH_LONG).show();

                        //download pdf
                        DownloadManager.Request request = new DownloadManager.
                                Request(Uri.parse(url));
                        request.addRequestHeader("Content-Type", "application/pdf");
                        request.addRequestHeader("Accept", "application/pdf");
                        request.setDescription(activity.getString(R.string.app_name));
                        // The file name is everything after the last slash, so an address ending
                        // in /docs/plan.pdf is saved as plan.pdf in the public Downloads folder.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                url.substring(url.lastIndexOf("/") + 1));
                        DownloadManager manager = (DownloadManager) activity
                                .getSystemService(Context.DOWNLOAD_SERVICE);
                        // The enqueue id, message string and MIME type go to
                        // DownloadNotificationService. The calling activity is finished right
                        // after the service starts.
                        long enqueue = manager.enqueue(request);

                        Intent intent = new Intent(activity, DownloadNotificationService.class);
                        intent.putExtra("ENQUEUE", enqueue);
                        intent.putExtra("MESSAGE_ID", R.string.Datei_heruntergeladen);
                        intent.putExtra("MIMETYPE", "application/pdf");
                        activity.startService(intent);
                        activity.finish();
                    } else {
                        DebugLog.error(activity.getClass(), "Loading normal web url");
                        // load url in webview
                        webView.loadUrl(url);
                    }
                } else if (url.startsWith("webimage://")) {
                    DebugLog.error(activity.getClass(), "loading webimage url");
                    String content = String.format("<br/><br/><img src=\"%s\"; width=\"%s\"; style" +
                            "=\"display:" +
                            " block; margin-left:" +
                            " auto;" +
                            " margin-right:" +
                            " auto;\">", htmlEncode(url.substring(11)), "90%");

                    webView.loadDataWithBaseURL("file:///", content, "text/html", "utf-8",
                            null);
                } else if (url.startsWith("feed://")) {
                    DebugLog.error(activity.getClass(), "loading feed url");
                    LoadWebPageTask task = new LoadWebPageTask(activity, webView);
                    task.execute(url);
                } else {
                    // Any URL not matched above, including file PDFs, goes to UrlActionHandler.
                    UrlActionHandler.handleUrl(activity, url);
                }
            }
        }
    }

    /**
     * Matches every prefix, and the .html suffix, that handleUrl renders itself, with no exception
     * for PDFs. So a file or web PDF is also pushed into a new instance before it is downloaded or
     * handed on.
     */
    private static boolean isInternalUrl(String url) {
        return url.startsWith("file://") || url.startsWith("file-newcontroller://") || url.endsWith(
                ".html")
                || url.startsWith("http://")
                || url.startsWith("https://") || url.startsWith("webimage://") || url.startsWith(
                "feed://");
    }

    /**
     * Fetches the feed and builds one HTML page from its items. It returns null if fetching,
     * parsing or formatting throws, and the stream is closed in every case.
     */
    static String buildFeedHtml(Activity activity, String url) {

        InputStream feedXml = null;
        try {
            url = url.replace("feed://", "http://");

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            feedXml = openUrlStream(activity, url);

            xpp.setInput(StreamUtils.utf8Reader(feedXml));
            int eventType = xpp.getEventType();
            // Dates are tried first as "yyyy-MM-dd HH:mm", then in RFC 822 style with English day
            // and month names. The last two formats are used only to render the page.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);
            SimpleDateFormat sdfrfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm Z", Locale.US);
            SimpleDateFormat sdfDateOnly = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
            SimpleDateFormat sdfTimeOnly = new SimpleDateFormat("HH:mm", Locale.GERMAN);

            // Item fields are reset at each item start tag and captured only inside an item, so
            // channel-level title, link and description tags are ignored.
            boolean insideItem = false;
            String headLine = null;
            String urlLink = null;
            Date pubDate = null;
            String description = null;
            String imageUrl = null;
            ArrayList<FeedItem> feedElements = new ArrayList<>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // The factory is namespace aware, so getName returns local names and a
                    // prefixed element such as dc:date arrives as "date".
                    switch (xpp.getName()) {
                        case "item":
                            insideItem = true;
                            headLine = null;
                            urlLink = null;
                            pubDate = null;
                            description = null;
                            imageUrl = null;
                            break;
                        case "title":
                            if (insideItem) {
                                headLine = xpp.nextText();
                            }
                            break;
                        case "link":
                            if (insideItem) {
                                urlLink = xpp.nextText();

                            }
                            break;
                        case "date":
                        case "pubDate":
                            if (insideItem) {
                                String date = xpp.nextText();
                                try {
                                    pubDate = sdf.parse(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    // If the RFC format also fails, its ParseException escapes to
                                    // the outer catch and the whole feed yields null.
                                    pubDate = sdfrfc.parse(date);
                                }
                            }
                            break;
                        case "description":
                            if (insideItem) {
                                description = xpp.nextText();
                            }
                            break;
                        case "enclosure":
                            if (insideItem) {
                                // Takes the url attribute of an enclosure as the item image. When
                                // an item has several enclosures with a url, the last one wins.
                                for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                    String attrName = xpp.getAttributeName(i);
                                    if (attrName.equals("url")) {
                                        imageUrl = xpp.getAttributeValue(i);
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // An item is stored only when its closing tag is seen. Any fields missing from
                    // it stay null.
                    if (xpp.getName().equals("item") && insideItem) {
                        insideItem = false;
                        feedElements.add(new FeedItem(headLine, urlLink, pubDate, description,
                                imageUrl));
                    }
                }
                eventType = xpp.next();
            }
            StringBuffer bf = new StringBuffer();
            bf.append(
                    "<html><head><META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;" +
                            " charset=utf-8" +
                            "\"></head><body>");
            for (FeedItem feedItem : feedElements) {
                // Title, image, description and link are HTML-escaped before they go into the
                // markup.
                bf.append("<h3 style=\"display:inline\">").append(htmlEncode(feedItem.getTitle()))
                        .append("</h3><br/>");
                if (feedItem.getDate() != null) {
                    // The localized format string has two %s slots, filled with the date as
                    // dd.MM.yyyy and the time as HH:mm. Items without a date skip this line.
                    bf.append(String.format(activity.getString(R.string.am__s_um__s_Uhr),
                            sdfDateOnly.format(feedItem.getDate()), sdfTimeOnly.format(feedItem
                                    .getDate())));
                }
                bf.append("<p>");
                // Every item gets a left-floated image 100 pixels wide, whether or not it had an
                // enclosure.
                bf.append(String.format(Locale.GERMAN,
                        "<img style=\"float: left;margin-right:10px;margin-top=10px;\" src=\"%s\" " +
                                "width=\"100\">",
                        htmlEncode(feedItem.getImageUrl())));
                bf.append(String.format(Locale.GERMAN, "<p>%s" +
                                "<a href=\"%s\"><br/>Weitere Informationen...</a><br/></p>",
                        htmlEncode(feedItem.getDescription()),
                        htmlEncode(feedItem.getLink())));
                DebugLog.error(WebViewActivity.class, feedItem.getDescription());
                bf.append("</p>");
                bf.append("<br/><hr><br/>");
            }
            bf.append("</body></html>");
            return bf.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(feedXml);
        }
        return null;
    }

    /**
     * Null-tolerant wrapper around TextUtils.htmlEncode, which escapes ampersands, angle brackets
     * and both quote characters.
     */
    private static String htmlEncode(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    static String resolveFileUrl(Context context, String url) {
        String path = "";
        String filename = "";
        // One trailing slash is dropped first, so that the last segment is a file name and not
        // empty.
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        if (url.startsWith("file://")) {
            path = url.replace("file://", "");
            if (path.contains("/")) {
                filename = path.substring(path.lastIndexOf("/") + 1);
                path = path.replace("/" + filename, "");
                if (path.contains("/android_asset/")) {
                    // For asset URLs the /android_asset/ part is removed, leaving a path relative
                    // to the assets root. file-newcontroller paths are kept as they are.
                    path = path.replace("/android_asset/", "");
                }
            } else {
                filename = path;
                path = "";
            }

        } else if (url.startsWith("file-newcontroller://")) {
            path = url.replace("file-newcontroller://", "");
            if (path.contains("/")) {
                filename = path.substring(path.lastIndexOf("/") + 1);
                path = path.replace("/" + filename, "");
            } else {
                filename = path;
                path = "";
            }

        } else {
            return url;
        }

        DebugLog.error(WebViewActivity.class, filename + " " + path);

        return AssetUtils.findAdditionalMedia(context, path, filename);
    }


    /**
     * Opens the body of a GET response through the app's HttpRequest helper. buildFeedHtml closes
     * the stream in its finally block.
     */
    private static InputStream openUrlStream(Context context, String url) {
        return new HttpRequest(context).get(url).openStream();
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentLayout(R.layout.webviews);


        // read intent extras
        Intent extras = getIntent();
        setToolbarTitle((CharSequence) extras.getStringExtra("headerText"));
        String url = extras.getStringExtra("url");
        boolean loadInNewActivity = extras.getBooleanExtra("loadInNewActivityInstance", false);

        // set toolbar
        RelativeLayout navbar = (RelativeLayout) findViewById(R.id.webViewNavbar);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarLarge);

        contentLayout = (RelativeLayout) findViewById(R.id.webViewLayout);

        // set webview
        webView = (WebView) findViewById(R.id.webView);
        backButton = (ImageButton) findViewById(R.id.buttonBackward);
        forwardButton = (ImageButton) findViewById(R.id.buttonForward);
        backButton.setOnClickListener(this);
        // An alpha of 102 out of 255 draws both button backgrounds at about 40% opacity.
        backButton.getBackground().setAlpha(102);
        forwardButton.setOnClickListener(this);
        forwardButton.getBackground().setAlpha(102);
        // The client gets the progress bar and both buttons, so it can show loading and update the
        // history buttons as pages change.
        webViewClient = new NavigationWebViewClient(this, progressBar, backButton, forwardButton);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // In a new instance started by handleUrl, the client's new-activity mode is switched on,
        // and the navigation bar and zoom controls are removed.
        if (loadInNewActivity) {
            webViewClient.setLoadInNewActivity(true);
            navbar.setVisibility(View.GONE);
            webView.getSettings().setBuiltInZoomControls(false);
        }

        boolean rotate = extras.getBooleanExtra("landscape", false);
        boolean fullscreen = extras.getBooleanExtra("fullscreen", false);

        if (rotate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Fullscreen shows the progress bar from the start and fits pages to the screen width
        // using overview mode and a wide viewport.
        if (fullscreen) {
            webViewClient.setShowProgress(true);
            navbar.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
        }

        boolean hideNavigationBar = extras.getBooleanExtra("hideNavigationBar", false);
        if (hideNavigationBar) {
            navbar.setVisibility(View.GONE);
        }

        // setup loading
        setLoading(true);
        // The start URL is routed with new-instance loading off. This instance renders it itself,
        // or passes it to the download manager or UrlActionHandler.
        WebViewActivity.handleUrl(this, webView, url, false, false);
    }

    @Override
    public void onClick(View v) {

        // After going back, the current history entry is read. File and file-newcontroller entries
        // are sent through the navigation client again, as if the link had just been clicked.
        if (v == backButton && webView.canGoBack()) {
            webView.goBack();
            String historyUrl = webView.copyBackForwardList().getCurrentItem().getUrl();
            DebugLog.error(getClass(), "history url : " + historyUrl);
            if (historyUrl.startsWith("file://") || historyUrl.startsWith(
                    "file-newcontroller://")) {
                webViewClient.shouldOverrideUrlLoading(webView, historyUrl);
            }
        } else if (v == forwardButton && webView.canGoForward()) {
            webView.goForward();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is removed from its layout and hidden before destroy(), so it is no longer
        // in the view tree when it is released.
        if (webView != null) {
            contentLayout.removeView(webView);
            webView.removeAllViews();
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
    }

}
