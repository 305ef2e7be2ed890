/*
 * Drives the app's web view screen on a simulated phone. Links are turned into intents by
 * NavigationRouter.intentForUri and started, and the rendered page text is read back from the top
 * activity's web view. Feed tests first start a local HTTP server that answers one path with an
 * RSS document, then open its address with the feed scheme and the server's real port. The other
 * tests tap through the service menu to the region's page, and one of them follows its PDF link
 * and checks the downloaded file. After every test the phone is closed and any server is stopped.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.navigation.NavigationRouter;
import device.DeviceContentResolver;
import device.Phone;

/** A feed:// link shows the feed's items as a page; a bundled page opens by its file:// name; a PDF link is downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContentResolver.class)
public class WebViewActivityTest {

    /**
     * Two items, each with title, link, date and description. Tests build variants with
     * String.replace, so each replaced fragment must appear here exactly, or the variant silently
     * equals this feed.
     */
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
            + "<title>Emsland</title>"
            + "<item><title>Radsaison eröffnet</title><link>https://www.emsland.example/a</link>"
            + "<pubDate>2026-04-01 10:00</pubDate><description>Die Radwege sind frei.</description></item>"
            + "<item><title>Moorführungen ab Mai</title><link>https://www.emsland.example/b</link>"
            + "<pubDate>2026-04-20 09:30</pubDate><description>Mit der Torfbahn ins Moor.</description></item>"
            + "</channel></rss>";

    /**
     * JUnit creates a fresh instance for each test method, so each test gets its own Phone.
     */
    private final Phone phone = new Phone();
    private HttpServer server;

    @After
    public void close() {
        phone.close();
        // Only the feed tests call serveFeed, so in the other tests server is still null here.
        if (server != null) {
            // A delay of zero frees the port and the handler thread at once, before the next test
            // starts.
            server.stop(0);
        }
    }

    /**
     * Works only while the top screen's layout holds R.id.webView, as WebViewActivity's does.
     */
    private String shownPage() {
        WebView webView = (WebView) phone.top().findViewById(R.id.webView);
        return Phone.webText(webView);
    }

    /** Serves the feed at /neuigkeiten.xml on a local server and returns its feed:// address. */
    private String serveFeed(String feed) throws Exception {
        // Port 0 lets the system pick a free port, and binding to the loopback address keeps the
        // server local. The second 0 asks for the default backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/neuigkeiten.xml", exchange -> {
            // The Content-Length must be the number of UTF-8 bytes, not of characters, because
            // umlauts such as "ö" take two bytes each.
            byte[] body = feed.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/rss+xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // The server must be started before its address is handed out, or the app's first request
        // would find nothing listening.
        server.start();
        // getAddress() reports the port the system actually chose, which the feed address needs.
        return "feed://127.0.0.1:" + server.getAddress().getPort() + "/neuigkeiten.xml";
    }

    @Test
    public void feedAndBundledPagesAreShown() throws Exception {
        String feedUrl = serveFeed(FEED);
        phone.boot();

        phone.start(NavigationRouter.intentForUri(RuntimeEnvironment.getApplication(), feedUrl, "Neuigkeiten"));
        assertTrue(phone.top() instanceof WebViewActivity);
        String feedPage = shownPage();
        assertTrue(feedPage, feedPage.contains("Radsaison eröffnet") && feedPage.contains("Mit der Torfbahn ins Moor."));

        phone.start(NavigationRouter.intentForUri(RuntimeEnvironment.getApplication(), "file://impressum.html", "Impressum"));
        assertTrue(shownPage(), shownPage().contains("Herausgeber"));
    }

    /** A feed whose first item has no date still shows its items. */
    @Test
    public void feedItemWithoutDateIsShown() throws Exception {
        // Removing the first pubDate leaves the first item without a date, while the second item
        // keeps its own.
        String feedUrl = serveFeed(FEED.replace("<pubDate>2026-04-01 10:00</pubDate>", ""));
        phone.boot();
        phone.start(NavigationRouter.intentForUri(RuntimeEnvironment.getApplication(), feedUrl, "Neuigkeiten"));
        String feedPage = shownPage();
        assertTrue(feedPage, feedPage.contains("Radsaison eröffnet") && feedPage.contains("Mit der Torfbahn ins Moor."));
    }

    /** A description is shown as the feed's text: an address in angle brackets stays on the page. */
    @Test
    public void feedDescriptionIsShownAsText() throws Exception {
        // The feed escapes the angle brackets as entities. The page must show them as literal
        // characters, because read as a tag the address would vanish from the text.
        String feedUrl = serveFeed(FEED.replace("Mit der Torfbahn ins Moor.", "Anmeldung unter &lt;info@emsland.example&gt;"));
        phone.boot();
        phone.start(NavigationRouter.intentForUri(RuntimeEnvironment.getApplication(), feedUrl, "Neuigkeiten"));
        assertTrue(shownPage(), shownPage().contains("Anmeldung unter <info@emsland.example>"));
    }

    /** A link whose address holds a "%" without two hex digits opens its page as it is. */
    @Test
    public void aLinkWithAStrayPercentSignOpens() {
        phone.boot();
        // "100%" has no hex digits after the percent sign. The "url" extra is compared with the
        // link as typed, so the link must reach the screen without being decoded.
        phone.start(NavigationRouter.intentForUri(RuntimeEnvironment.getApplication(), "https://www.emsland.example/100%", "Emsland"));
        assertTrue(phone.top() instanceof WebViewActivity);
        assertEquals("https://www.emsland.example/100%", phone.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void emslandImWebShowsTheRegionsPage() {
        phone.boot();
        phone.tap("ok");
        phone.tap("Service");
        phone.tap("Emsland im Web");
        assertTrue(phone.screen(), phone.top() instanceof WebViewActivity);
        // The expected title is the German text of seed object 1600002, so the check follows any
        // change to the seed data.
        String title = stubserver.ReplacementServer.seed().text(stubserver.ReplacementServer.seed().object("1600002").get("title"), "de");
        assertTrue(shownPage(), shownPage().contains(title));
    }

    /** The region's page links the seed's tours as a PDF: the phone's download manager fetches it into Downloads. */
    @Test
    public void aPdfLinkOnThePageIsDownloaded() throws Exception {
        phone.boot();
        phone.tap("ok");
        phone.tap("Service");
        phone.tap("Emsland im Web");
        phone.tap("Touren im Emsland (PDF)");
        // The toast appears as soon as the download starts. settle() then lets the download finish
        // and post its notification.
        assertEquals("Datei wird heruntergeladen", ShadowToast.getTextOfLatestToast());
        phone.settle();
        assertTrue(phone.notifications().toString(), phone.notifications().toString().contains("Datei heruntergeladen"));
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "touren.pdf");
        // ISO_8859_1 maps every byte to exactly one character, so the binary content cannot break
        // decoding and the first four bytes can be compared with the PDF signature "%PDF".
        assertTrue(pdf.isFile() && new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }
}
