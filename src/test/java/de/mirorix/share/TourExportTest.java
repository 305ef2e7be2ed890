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
import android.net.Uri;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.bundles.MenuTree;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.routing.RouteTestSupport;
import de.mirorix.util.PoiMenuActions;

/**
 * J22: a tour from the server shared by mail (GPX attached), its GPX download watched to the notification, and the PDF
 * download: layout chosen, terms page read and accepted, the PDF fetched.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TourExportTest {

    @BeforeClass
    public static void server() {
        RouteTestSupport.startServer();
    }

    /** What the phone's download manager does: fetches the request's URL into its file and tells the app. */
    private static byte[] download(Application app, DownloadManager dm, long id) throws Exception {
        DownloadManager.Request request = Shadows.shadowOf(dm).getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        HttpURLConnection c = (HttpURLConnection) new URL(shadow.getUri().toString()).openConnection();
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        File file = new File(shadow.getDestination().getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), out.toByteArray());
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        RouteTestSupport.settle(200);
        return out.toByteArray();
    }

    /** Starts the download watcher the app asked for, as the phone would; returns the download it watches. */
    private static long startWatcher(Application app) {
        Intent watch = Shadows.shadowOf(app).getNextStartedService();
        assertNotNull(watch);
        assertEquals(DownloadNotificationService.class.getName(), watch.getComponent().getClassName());
        Robolectric.buildService(DownloadNotificationService.class, watch).create().startCommand(0, 1);
        return watch.getLongExtra("ENQUEUE", -1);
    }

    @Test
    public void mailGpxAndPdf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        DetailedTourOrPoi tour = ApiCache.getInstance(app).getVerboseOois("1500001").iterator().next();
        Intent open = new Intent(app, DetailsTabActivity.class).putExtra("headerText", tour.getTitle()).putExtra("ooi", tour);
        DetailsTabActivity details = Robolectric.buildActivity(DetailsTabActivity.class, open).setup().get();
        RouteTestSupport.settle(500);

        // by mail: the tour's GPX attached
        PoiMenuActions.handleMenuItem(details, tour, new MenuTree("", R.id.details_menu_per_email_verschicken));
        assertTrue(RouteTestSupport.waitFor(() -> Shadows.shadowOf(details).peekNextStartedActivity() != null, 8000));
        Intent mail = Shadows.shadowOf(details).getNextStartedActivity();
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
        assertEquals(1, Shadows.shadowOf(dm).getRequestCount());
        long gpxId = startWatcher(app);
        String downloaded = new String(download(app, dm, gpxId), StandardCharsets.UTF_8);
        assertTrue(downloaded.contains("<gpx") && downloaded.contains("<trkpt"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("no download notification", Shadows.shadowOf(nm).getNotification(999));

        // PDF: the layout, the terms, the download
        PoiMenuActions.handleMenuItem(details, tour, new MenuTree("", R.id.details_menu_export));
        RouteTestSupport.settle(300);
        Intent pdfIntent = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(DownloadPdfActivity.class.getName(), pdfIntent.getComponent().getClassName());
        DownloadPdfActivity pdf = Robolectric.buildActivity(DownloadPdfActivity.class, pdfIntent).setup().get();
        RouteTestSupport.settle(300);
        View screen = pdf.getWindow().getDecorView();
        RouteTestSupport.tap(RouteTestSupport.findText(pdf.findViewById(R.id.pdf_layout_folded_map_button), ""));
        RouteTestSupport.settle(300);
        assertNotNull("no terms choice: " + RouteTestSupport.texts(pdf.getWindow().getDecorView()), pdf.findViewById(R.id.read_general_terms_button));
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
        assertTrue(termsUrl, termsUrl != null && termsUrl.contains("agb.html"));
        pdf.onBackPressed();
        RouteTestSupport.settle(300);
        assertNotNull("back from the terms: " + RouteTestSupport.texts(pdf.getWindow().getDecorView()), pdf.findViewById(R.id.accept_general_terms_button));
        RouteTestSupport.tap(((android.view.ViewGroup) pdf.findViewById(R.id.accept_general_terms_button)).getChildAt(0));
        RouteTestSupport.settle(300);
        assertEquals(2, Shadows.shadowOf(dm).getRequestCount());
        long pdfId = startWatcher(app);
        DownloadManager.Request request = Shadows.shadowOf(dm).getRequest(pdfId);
        String url = ((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).getUri().toString();
        assertTrue(url, url.contains("layout=pocketTour") && url.contains("ids=1500001"));
        byte[] bytes = download(app, dm, pdfId);
        assertTrue(new String(bytes, 0, 8, StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        assertTrue(screen != null);
    }
}
