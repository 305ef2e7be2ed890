/*
 * Tests the download of the extra media guides listed by AppConfig2.getAdditionalMedia, driving
 * the booted app with taps on its German labels. The stub server sends the files slowly, so each
 * test polls for up to 100 rounds of 300 ms, settling the phone between rounds, before it asserts.
 * Completion is judged by file length against MediaHandler.expected, and the bytes are then
 * compared in full. The paused state lives in the download preferences: one test sets it by hand
 * and resumes through a MainActivity intent, one pauses with the Pause button, and one checks that
 * a failing URL does not stop the next one from downloading.
 */
package de.mirorix.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.activities.MainActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.AppDirectories;
import de.mirorix.application.Services;
import device.Phone;
import stubserver.MediaHandler;

/** The extra audio/video guides (R.array.additionalMedia) downloaded from the notification, and resumed after a pause. */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloadTest {

    @Test
    public void guidesDownloadFromTheNotificationAndResumeAfterPause() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Phone phone = AppOnPhone.boot();
        String[] urls = AppConfig2.getAdditionalMedia();
        assertEquals(2, urls.length);

        // a new install announces the guides in a notification; tapping it asks, "Herunterladen" loads them
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The announcement is looked up under the id equal to urls.length, which is 2 here.
        assertNotNull(Shadows.shadowOf(nm).getNotification(urls.length));
        assertTrue(phone.tapNotification(app.getString(R.string.Zusaetzliche_Medieninhalte)));
        phone.tap("Herunterladen");
        // Only urls[1], the last file, is waited for. If 100 rounds pass, the loop ends anyway and
        // the byte comparison below fails.
        for (int i = 0; i < 100 && !downloaded(app, urls[1]); i++) {
            Thread.sleep(300);
            phone.settle();
        }
        for (String url : urls) {
            assertArrayEquals(url, MediaHandler.expected(name(url)), Files.readAllBytes(mediaFile(app, url).toPath()));
        }
        // After a completed download the paused flag is expected to be cleared.
        assertFalse(Services.getDownloadPreferences().isDownloadPaused());

        // paused at the second file: the pause notification's intent resumes from there
        for (String url : urls) {
            // Both files are removed, so that whatever appears after the resume was written by the
            // resumed download.
            assertTrue(mediaFile(app, url).delete());
        }
        // Records the pause at index 1, the second URL; the intent below carries the same index.
        Services.getDownloadPreferences().setDownloadPaused(1);
        app.startActivity(new Intent(app, MainActivity.class).putExtra("DownloadPaused", 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.settle();
        for (int i = 0; i < 100 && !downloaded(app, urls[1]); i++) {
            Thread.sleep(300);
            phone.settle();
        }
        // The first file stays absent, which shows the resume started at index 1 instead of at the
        // beginning.
        assertFalse(mediaFile(app, urls[0]).exists());
        assertArrayEquals(MediaHandler.expected(name(urls[1])), Files.readAllBytes(mediaFile(app, urls[1]).toPath()));
        assertFalse(Services.getDownloadPreferences().isDownloadPaused());
    }

    @Test
    public void aDownloadAtAMobilePaceIsPausedAndResumed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Phone phone = AppOnPhone.boot();
        String[] urls = AppConfig2.getAdditionalMedia();
        assertTrue(phone.tapNotification(app.getString(R.string.Zusaetzliche_Medieninhalte)));
        phone.tap("Herunterladen");
        // Pause is tapped right after the start; because the server is slow, the download is still
        // running at that point.
        phone.tap("Pause");
        assertTrue(Services.getDownloadPreferences().isDownloadPaused());

        // the pause notification asks to go on; the download resumes at the file it stopped in
        assertTrue(phone.tapNotification(app.getString(R.string.Zusaetzliche_Medieninhalte)));
        phone.tap("Herunterladen");
        // Both files are waited for here, since the pause can have stopped the download in either
        // file.
        for (int i = 0; i < 100 && !(downloaded(app, urls[0]) && downloaded(app, urls[1])); i++) {
            Thread.sleep(300);
            phone.settle();
        }
        for (String url : urls) {
            assertArrayEquals(url, MediaHandler.expected(name(url)), Files.readAllBytes(mediaFile(app, url).toPath()));
        }
        assertFalse(Services.getDownloadPreferences().isDownloadPaused());
    }

    @Test
    public void aGuideThatFailsLeavesTheNextOneItDownloaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Phone phone = AppOnPhone.boot();
        // The first URL is one the stub server does not serve, and the second is a real guide, so
        // exactly one of the two downloads should succeed.
        String[] urls = {"https://www.hikingportal.example/media/gone.txt", AppConfig2.getAdditionalMedia()[1]};
        app.startActivity(new Intent(app, MainActivity.class).putExtra("DownloadUrls", urls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.settle();
        phone.tap("Herunterladen");
        // The expected summary toast, filled with 1 succeeded out of 2 files.
        String result = app.getString(R.string._d_von__d_Dateien_erfolgreich_heruntergeladen_, 1, 2);
        // Polls on the text of the latest toast, because the summary only appears after both
        // attempts have finished.
        for (int i = 0; i < 100 && !result.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(300);
            phone.settle();
        }
        assertEquals(result, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertArrayEquals(MediaHandler.expected(name(urls[1])), Files.readAllBytes(mediaFile(app, urls[1]).toPath()));
    }

    /** The guide is on the phone whole (the server sends it at a mobile network's pace). */
    private static boolean downloaded(Context app, String url) throws Exception {
        // Compares length only, so a file that is still being written reads as not yet downloaded;
        // contents are checked separately by the callers.
        return mediaFile(app, url).length() == MediaHandler.expected(name(url)).length;
    }

    private static String name(String url) {
        // The part after the last '/', for example "gone.txt". A URL without '/' gives lastIndexOf
        // −1 + 1 = 0, which returns the whole string.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** Where the app keeps a downloaded guide (OfflineFileName: the URL-encoded URL in the media directory). */
    private static File mediaFile(Context app, String url) throws Exception {
        return new File(AppDirectories.getMediaDirectory(app), java.net.URLEncoder.encode(url, "utf-8").replace("+", "%20"));
    }
}
