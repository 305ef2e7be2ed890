/*
 * Exercises tour and track export against the route test server, all through Robolectric shadows.
 * mailGpxAndPdf runs one tour through three menu actions in order: a mail with the GPX attached,
 * then a GPX download, then a PDF download through layout choice and terms. Each download is
 * followed by reading the service intent of the download watcher, waiting on the shadow request
 * and checking the notification. mailRecordedTrack records a track from injected GPS fixes and
 * checks the three mail attachments. pdfLayoutOptionsKeptAndSent checks that layout choices reach
 * the request URL, carry over to a new screen and that a failed download is reported.
 * pdfTermsConfirmedOnTermsPage checks that confirming on the terms page starts the download. The
 * shared helpers download, startWatcher, pdfDownload and request tie each download id to its
 * shadow request.
 */
package de.mirorix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.bundles.MenuTree;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.routing.RouteTestSupport;
import de.mirorix.tracking.TrackingTabActivity;
import de.mirorix.util.PoiMenuActions;

/**
 * A tour from the server shared by mail (GPX attached), its GPX download watched to the notification, and the PDF
 * download: layout chosen, terms page read and accepted, the PDF fetched; a recorded track mailed with its statistics,
 * elevation image and GPX; the PDF layout options kept and sent. Native graphics: the elevation image is really drawn.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourExportTest {

    @BeforeClass
    public static void server() {
        // Started once for the class; the tour, GPX, terms page and PDF are fetched from it.
        RouteTestSupport.startServer();
    }

    /** The file the phone's download manager fetched for this download, once it is done (the app has been told). */
    private static byte[] download(Application app, DownloadManager dm, long id) throws Exception {
        // The id is the one the watcher service was given, so this is the same request the app
        // enqueued.
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(Shadows.shadowOf(dm).getRequest(id));
        // Waits up to 8000 ms for the shadow download manager to finish; the extra 200 ms settle
        // lets the app react to completion (its notification) before the caller asserts on it.
        assertTrue("download " + id, RouteTestSupport.waitFor(() -> shadow.getStatus() == DownloadManager.STATUS_SUCCESSFUL, 8000));
        RouteTestSupport.settle(200);
        // Reads the file from the request's destination, so the bytes are what the phone actually
        // saved.
        return Files.readAllBytes(new File(shadow.getDestination().getPath()).toPath());
    }

    /** The download the app's download watcher (started by the app, run by the phone) waits for. */
    private static long startWatcher(Application app) {
        Intent watch = null;
        // The loop keeps the last started service, so after several downloads the newest watcher
        // start is taken.
        for (Intent started : Shadows.shadowOf(app).getAllStartedServices()) {
            watch = started;
        }
        assertNotNull(watch);
        assertEquals(DownloadNotificationService.class.getName(), watch.getComponent().getClassName());
        // The watcher carries the download id under "ENQUEUE"; -1 comes back when the extra is
        // missing, and the caller's wait then fails.
        return watch.getLongExtra("ENQUEUE", -1);
    }

    @Test
    public void mailGpxAndPdf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Export writes to external storage, so both storage permissions are granted up front to
        // keep the permission prompt from blocking the flow.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailedTourOrPoi tour = ApiCache.getInstance(app).getVerboseOois("1500001").iterator().next();
        // The details screen needs the tour object and its title in the intent; the short settle
        // after setup lets its loading finish.
        Intent open = new Intent(app, DetailsTabActivity.class).putExtra("headerText", tour.getTitle()).putExtra("ooi", tour);
        DetailsTabActivity details = Robolectric.buildActivity(DetailsTabActivity.class, open).setup().get();
        RouteTestSupport.settle(500);

        // by mail: the tour's GPX attached
        PoiMenuActions.handleMenuItem(details, tour, new MenuTree("", R.id.details_menu_per_email_verschicken));
        assertTrue(RouteTestSupport.waitFor(() -> Shadows.shadowOf(details).peekNextStartedActivity() != null, 8000));
        Intent mail = Shadows.shadowOf(details).getNextStartedActivity();
        // ACTION_SEND_MULTIPLE is used even for one attachment; the first stream must be a GPX
        // file holding track or route points.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File gpx = new File(attached.get(0).getPath());
        String gpxText = new String(Files.readAllBytes(gpx.toPath()), StandardCharsets.UTF_8);
        assertTrue(gpx.getName(), gpx.getName().endsWith(".gpx"));
        assertTrue(gpxText, gpxText.contains("<trkpt") || gpxText.contains("<rtept"));

        // GPX download and its notification
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        PoiMenuActions.handleMenuItem(details, tour, new MenuTree("", R.id.details_menu_export_gpx));
        RouteTestSupport.settle(300);
        // Exactly one request after the GPX export; the PDF adds the second, checked further down.
        assertEquals(1, Shadows.shadowOf(dm).getRequestCount());
        long gpxId = startWatcher(app);
        String downloaded = new String(download(app, dm, gpxId), StandardCharsets.UTF_8);
        assertTrue(downloaded.contains("<gpx") && downloaded.contains("<trkpt"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The completed GPX download must leave a notification under id 999; the PDF download
        // reuses this id further down.
        assertNotNull("no download notification", Shadows.shadowOf(nm).getNotification(999));

        // PDF: the layout, the terms, the download
        PoiMenuActions.handleMenuItem(details, tour, new MenuTree("", R.id.details_menu_export));
        RouteTestSupport.settle(300);
        // The PDF export opens DownloadPdfActivity instead of downloading straight away; the test
        // builds that screen from the same intent.
        Intent pdfIntent = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(DownloadPdfActivity.class.getName(), pdfIntent.getComponent().getClassName());
        DownloadPdfActivity pdf = Robolectric.buildActivity(DownloadPdfActivity.class, pdfIntent).setup().get();
        RouteTestSupport.settle(300);
        View screen = pdf.getWindow().getDecorView();
        RouteTestSupport.tap(RouteTestSupport.findText(pdf.findViewById(R.id.pdf_layout_folded_map_button), ""));
        RouteTestSupport.settle(300);
        // Picking the folded map layout must bring up the terms choice before any request is made.
        assertNotNull("no terms choice: " + RouteTestSupport.texts(pdf.getWindow().getDecorView()), pdf.findViewById(R.id.read_general_terms_button));
        // The first child of the button group takes the tap; the long settle gives the web view
        // time to load the terms.
        RouteTestSupport.tap(((android.view.ViewGroup) pdf.findViewById(R.id.read_general_terms_button)).getChildAt(0));
        RouteTestSupport.settle(1500);
        android.webkit.WebView terms = null;
        for (View v : RouteTestSupport.views(pdf.getWindow().getDecorView())) {
            if (v instanceof android.webkit.WebView) {
                terms = (android.webkit.WebView) v;
            }
        }
        assertNotNull("no terms page", terms);
        String termsUrl = Shadows.shadowOf(terms).getLastLoadedUrl();
        // The web view must have loaded the terms page, whose URL contains agb.html.
        assertTrue(termsUrl, termsUrl != null && termsUrl.contains("agb.html"));
        // Back from the terms page returns to the choice screen, where the accept button must now
        // be present.
        pdf.onBackPressed();
        RouteTestSupport.settle(300);
        assertNotNull("back from the terms: " + RouteTestSupport.texts(pdf.getWindow().getDecorView()), pdf.findViewById(R.id.accept_general_terms_button));
        RouteTestSupport.tap(((android.view.ViewGroup) pdf.findViewById(R.id.accept_general_terms_button)).getChildAt(0));
        RouteTestSupport.settle(300);
        // Accepting starts the second request, and the watcher is restarted with its id.
        assertEquals(2, Shadows.shadowOf(dm).getRequestCount());
        long pdfId = startWatcher(app);
        DownloadManager.Request request = Shadows.shadowOf(dm).getRequest(pdfId);
        String url = ((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).getUri().toString();
        // The folded map layout is sent as layout=pocketTour, and the tour id goes in the ids
        // parameter.
        assertTrue(url, url.contains("layout=pocketTour") && url.contains("ids=1500001"));
        byte[] bytes = download(app, dm, pdfId);
        // The first bytes, read as ISO-8859-1 so each byte maps to one char, must begin with the
        // PDF header %PDF-.
        assertTrue(new String(bytes, 0, 8, StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        assertTrue(screen != null);
        // the PDF's notification opens the file (the GPX's opened the downloads list)
        Intent opens = Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(999).contentIntent).getSavedIntent();
        assertEquals("application/pdf", opens.getType());
        assertEquals(app.getString(R.string.Tour_PDF_heruntergeladen), Shadows.shadowOf(nm).getNotification(999).extras.getString("android.title"));
    }

    @Test
    public void mailRecordedTrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission lets the recorder take fixes; write permission lets it store the
        // GPX, page and image.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowLocationManager gps = RouteTestSupport.gps();
        // record a track as in TrackRecorderTest: the recorder screen (the phone runs its service), a name, positions, stop
        TrackingTabActivity tracking = Robolectric.buildActivity(TrackingTabActivity.class, new Intent(app, TrackingTabActivity.class))
                .create().start().resume().visible().get();
        // The recorder screen creates its track asynchronously; start is tapped only once the
        // track exists.
        assertTrue("no track", RouteTestSupport.waitFor(() -> tracking.getTrack() != null, 8000));
        RouteTestSupport.tap(tracking.findViewById(R.id.btnTrackRecordStart));
        View name = RouteTestSupport.dialogRoot();
        ((de.mirorix.views.ClearableEditText) name.findViewById(R.id.title_input_dialog_edittext)).setText("Morgenrunde am Dankerner See");
        RouteTestSupport.tap(name.findViewById(R.id.title_input_dialog_btn_save));
        RouteTestSupport.settle(300);
        // the first fix only starts the track; then up 15 m, down 20 m, up 15 m (the last point is kept at stop)
        double[] altitudes = {20, 35, 50, 42, 30, 45};
        long t = System.currentTimeMillis();
        for (int i = 0; i < altitudes.length; i++) {
            // Each fix moves 0.0005° north and 0.0004° east and comes 10 s later; at this latitude
            // a step is roughly 62 m, so four steps give the 248 m the page must show.
            RouteTestSupport.position(gps, 52.5224 + i * 0.0005, 7.3161 + i * 0.0004, altitudes[i], t + i * 10000);
        }
        RouteTestSupport.tap(tracking.findViewById(R.id.btnTrackRecordStop));
        RouteTestSupport.settle(500);

        // "more" menu, "Per E-Mail verschicken"
        Shadows.shadowOf(tracking).clickMenuItem(R.id.more_menu_item);
        Intent more = Shadows.shadowOf(tracking).getNextStartedActivity();
        GroupedMenuActivity menu = Robolectric.buildActivity(GroupedMenuActivity.class, more).setup().get();
        RouteTestSupport.settle(200);
        // Without a calling activity the menu would not treat itself as started for a result; the
        // result it sets is then handed back to the tracking screen by hand.
        Shadows.shadowOf(menu).setCallingActivity(tracking.getComponentName()); // started for a result (request 33)
        RouteTestSupport.tapText(menu.getWindow().getDecorView(), "Per E-Mail verschicken");
        Shadows.shadowOf(tracking).receiveResult(more, Shadows.shadowOf(menu).getResultCode(), Shadows.shadowOf(menu).getResultIntent());
        assertTrue("no mail", RouteTestSupport.waitFor(() -> Shadows.shadowOf(tracking).peekNextStartedActivity() != null, 8000));
        Intent mail = Shadows.shadowOf(tracking).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The subject is the resource text followed by the track name in German low-high quotation
        // marks, and the body must begin with the same text.
        String subject = app.getString(R.string.GPX_Track_und_Statistiken_fuer_die_Tour) + " \u201eMorgenrunde am Dankerner See\u201c";
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(subject));

        // attached: the GPX, the statistics page filled from the template, the drawn elevation profile
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The order is fixed: GPX first, statistics page second, elevation image third.
        assertEquals(String.valueOf(attached), 3, attached.size());
        String gpx = new String(Files.readAllBytes(new File(attached.get(0).getPath()).toPath()), StandardCharsets.UTF_8);
        // At least five trkpt elements, one for each fix kept after the first, and the 50 m peak
        // must appear as an elevation.
        assertTrue(gpx, gpx.contains("<name>Morgenrunde am Dankerner See</name>") && gpx.contains("<ele>50</ele>")
                && gpx.split("<trkpt").length - 1 >= 5);
        String html = new String(Files.readAllBytes(new File(attached.get(1).getPath()).toPath()), StandardCharsets.UTF_8);
        // Only the body is checked, so content in the head does not affect the brace check below.
        String body = html.substring(html.indexOf("<body>"));
        for (String fact : new String[] {"<h1>Morgenrunde am Dankerner See</h1>", "Strecke</td><td>248 m</td>",
                "Min Hoehe</td><td>30 m</td>", "Max Hoehe</td><td>50 m</td>", "Aufstieg</td><td>30 m</td>", "Abstieg</td><td>20 m</td>"}) {
            assertTrue(fact + " in " + body, body.contains(fact));
        }
        // No opening brace may survive in the body, so every template field has been filled.
        assertTrue(body, !body.contains("{"));
        // The timestamp is the last fix's GPS time, t + 5 × 10 000 ms, formatted to the second in
        // the default locale.
        assertTrue(body, body.contains("Letzte Aenderung: " + new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss", java.util.Locale.getDefault())
                .format(new java.util.Date(t + (altitudes.length - 1) * 10000)) + "<")); // the last point's GPS time, to the second
        File image = new File(attached.get(2).getPath());
        byte[] png = Files.readAllBytes(image.toPath());
        Bitmap profile = BitmapFactory.decodeByteArray(png, 0, png.length);
        Set<Integer> colours = new HashSet<>();
        // Every fifth pixel in each direction is sampled; more than ten distinct colours on a
        // landscape image shows the profile was really drawn rather than left blank.
        for (int x = 0; x < profile.getWidth(); x += 5) {
            for (int y = 0; y < profile.getHeight(); y += 5) {
                colours.add(profile.getPixel(x, y));
            }
        }
        assertTrue(image + " " + colours.size(), image.getName().endsWith(".png") && profile.getWidth() > profile.getHeight() && colours.size() > 10);
    }

    /** Picks a layout on the layout screen and accepts the terms; returns the id of the download the watcher waits for. */
    private static long pdfDownload(Application app, DownloadPdfActivity pdf, int layoutButton) {
        // The terms are accepted without being opened first; the id returned belongs to the newest
        // watcher start.
        RouteTestSupport.tap(RouteTestSupport.findText(pdf.findViewById(layoutButton), ""));
        RouteTestSupport.settle(300);
        RouteTestSupport.tap(((android.view.ViewGroup) pdf.findViewById(R.id.accept_general_terms_button)).getChildAt(0));
        RouteTestSupport.settle(300);
        return startWatcher(app);
    }

    /**
     * Resolves the shadow of the request enqueued under this id, so its URL and status can be
     * checked.
     */
    private static ShadowDownloadManager.ShadowRequest request(Application app, long id) {
        return Shadow.extract(Shadows.shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
    }

    @Test
    public void pdfLayoutOptionsKeptAndSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailedTourOrPoi tour = ApiCache.getInstance(app).getVerboseOois("1500001").iterator().next();
        Intent open = new Intent(app, DownloadPdfActivity.class).putExtra("TOURID", tour.getId()).putExtra("TOURTITLE", tour.getTitle())
                .putExtra("TOURLENGTH", (int) tour.getLength());

        // pictures off, scale 1 : 50 000 from the dialog, the full-screen map at that scale
        DownloadPdfActivity pdf = Robolectric.buildActivity(DownloadPdfActivity.class, open).setup().get();
        RouteTestSupport.settle(300);
        // Unticking pictures and picking 1 : 50 000 must both be reflected on the full-screen map
        // button before the download starts.
        RouteTestSupport.tap(pdf.findViewById(R.id.pdf_layout_picture_checkbox));
        RouteTestSupport.tap(pdf.findViewById(R.id.pdf_layout_map_scale_button));
        RouteTestSupport.settle(300);
        RouteTestSupport.tapText(RouteTestSupport.dialogRoot(), "1 : 50 000");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(RouteTestSupport.findText(pdf.findViewById(R.id.pdf_layout_fullscreen_map_button), "1 : 50 000"));
        String url = request(app, pdfDownload(app, pdf, R.id.pdf_layout_fullscreen_map_button)).getUri().toString();
        // The full-screen map layout with pictures off sends scale=s50k and only the mapDetail
        // block.
        assertTrue(url, url.contains("scale=s50k") && url.contains("blocks=mapDetail&"));

        // the next download starts with those choices; pictures on again go with the complete tour
        DownloadPdfActivity again = Robolectric.buildActivity(DownloadPdfActivity.class, open).setup().get();
        RouteTestSupport.settle(300);
        CheckBox pictures = again.findViewById(R.id.pdf_layout_picture_checkbox);
        // A new screen built from the same intent starts with pictures still off and the scale
        // still set, so the choices outlive the previous activity.
        assertTrue(!pictures.isChecked() && RouteTestSupport.findText(again.findViewById(R.id.pdf_layout_fullscreen_map_button), "1 : 50 000") != null);
        RouteTestSupport.tap(pictures);
        long id = pdfDownload(app, again, R.id.pdf_layout_complete_tour_button);
        url = request(app, id).getUri().toString();
        // The complete-tour layout with pictures on again sends layout=tour and the full block
        // list, pics included.
        assertTrue(url, url.contains("layout=tour&") && url.contains("blocks=hardfacts,map,mapDetail,detail,comments,pois,pics,legend&"));

        // a failed download is reported (the watcher took the download's id from the app): the server has no such tour
        DownloadPdfActivity missing = Robolectric.buildActivity(DownloadPdfActivity.class, new Intent(open).putExtra("TOURID", "1599999")).setup().get();
        RouteTestSupport.settle(300);
        long failed = pdfDownload(app, missing, R.id.pdf_layout_complete_tour_button);
        // The watcher reacts to the failed status with the download-failed toast; the extra settle
        // lets that toast appear before it is read.
        assertTrue(RouteTestSupport.waitFor(() -> request(app, failed).getStatus() == DownloadManager.STATUS_FAILED, 8000));
        RouteTestSupport.settle(200);
        assertEquals(app.getString(R.string.Download_fehlgeschlagen_), ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void pdfTermsConfirmedOnTermsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the id, title and length extras are needed to open the layout screen directly.
        Intent open = new Intent(app, DownloadPdfActivity.class).putExtra("TOURID", "1500001").putExtra("TOURTITLE", "Tour").putExtra("TOURLENGTH", 5000);
        DownloadPdfActivity pdf = Robolectric.buildActivity(DownloadPdfActivity.class, open).setup().get();
        RouteTestSupport.settle(300);
        RouteTestSupport.tap(RouteTestSupport.findText(pdf.findViewById(R.id.pdf_layout_folded_map_button), ""));
        RouteTestSupport.settle(300);
        // the terms page read, then confirmed with its button
        RouteTestSupport.tap(((android.view.ViewGroup) pdf.findViewById(R.id.read_general_terms_button)).getChildAt(0));
        RouteTestSupport.settle(1500);
        // The confirm button on the terms page accepts the terms without going back to the choice
        // screen.
        RouteTestSupport.tap(pdf.findViewById(R.id.confirm_button));
        RouteTestSupport.settle(300);
        // Each test gets a fresh Robolectric application, so the single request counted here is
        // the one started by the confirm.
        assertEquals(1, Shadows.shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
