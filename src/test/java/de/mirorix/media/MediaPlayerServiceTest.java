/*
 * Tests audio and video playback. The first test binds MediaPlayerConnection to MediaPlayerService
 * for a file of known size, records the listener's callbacks as strings, and then drives play,
 * seek and foreground playback. It then fires the notification's action PendingIntents and checks
 * the playing state and the notification after each one. The second test creates the service
 * directly to check that a paused player stays paused when audio focus is lost and then regained.
 * The last two tests work through the booted app's screens: a guide keeps playing with its
 * notification while the user moves on, and an object's video is downloaded on request and then
 * played.
 */
package de.mirorix.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Button;
import android.widget.VideoView;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.activities.VideoViewActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.saveoffline.OfflineFileName;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import device.DeviceServices;
import device.Phone;
import stubserver.MediaHandler;

/** A guide's audio through MediaPlayerConnection and MediaPlayerService, with the notification's actions; an object's video. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    @Test
    public void audioGuidePlaysPausesSeeksAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a guide on the phone's storage, a minute long (the phone plays its bytes at 128 kbit/s)
        File file = new File(app.getExternalFilesDir(null), "clemenswerth.mp3");
        // 60 × 16000 = 960000 bytes. At 16000 bytes a second (128 kbit/s) that is 60 s, hence the
        // "duration 60000" in milliseconds expected below.
        Files.write(file.toPath(), new byte[60 * 16000]);
        Uri audio = Uri.fromFile(file);

        // Final so that the anonymous listener can add to it. It holds one entry per state change,
        // and position changes are not recorded.
        final List<String> events = new ArrayList<>();
        PlaybackListener listener = new PlaybackListener() {
            public void onPositionChanged(int newPos) {
            }

            public void onPlaybackStarted(int startPos) {
                events.add("started " + startPos);
            }

            public void onPlaybackPaused(int pausePos) {
                events.add("paused");
            }

            public void onPlaybackStopped(int stopPos) {
                events.add("stopped");
            }

            public void onCompletion() {
                events.add("completed");
            }

            public void onDurationKnown(int duration) {
                events.add("duration " + duration);
            }
        };
        MediaPlayerConnection connection = new MediaPlayerConnection(audio, listener);
        app.bindService(new Intent(app, MediaPlayerService.class), connection, Context.BIND_AUTO_CREATE);
        // Binding and preparing the player complete through the main looper, so isPlayerReady and
        // the duration event are only there after this call.
        ShadowLooper.idleMainLooper();
        assertTrue(connection.isPlayerReady());
        assertTrue(events.toString(), events.contains("duration 60000"));

        connection.play();
        assertTrue(connection.isPlaying());
        connection.seekTo(30000);
        connection.startForegroundPlayback("Clemenswerth", new Intent(app, VideoViewActivity.class));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The playback notification is looked up under id 16514. While playing, its first action
        // is Pause.
        Notification n = Shadows.shadowOf(nm).getNotification(16514);
        assertNotNull(n);
        assertEquals(app.getString(R.string.Pause), n.actions[0].title.toString());

        // the notification's buttons: pause, play, stop
        n.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertFalse(connection.isPlaying());
        n = Shadows.shadowOf(nm).getNotification(16514);
        // After the pause, the first action has become Abspielen, so the same slot toggles between
        // pausing and playing.
        assertEquals(app.getString(R.string.Abspielen), n.actions[0].title.toString());
        n.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(connection.isPlaying());
        // The second action stops playback and removes the notification.
        n.actions[1].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertFalse(connection.isPlaying());
        assertNull(Shadows.shadowOf(nm).getNotification(16514));
        assertTrue(events.toString(), events.contains("paused") && events.contains("stopped"));
    }

    /** A paused guide stays paused when a short duck (e.g. a navigation voice) ends. */
    @Test
    public void pausedGuideStaysPausedAfterFocusComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir(null), "clemenswerth.mp3");
        Files.write(file.toPath(), new byte[60 * 16000]);
        // Created and started without any binding, so the test calls the service's methods and the
        // focus callback directly.
        MediaPlayerService service = Robolectric.setupService(MediaPlayerService.class);
        service.setSource(Uri.fromFile(file));
        service.play();
        service.pause();
        // A transient loss that allows ducking, followed by a gain. A player that was playing
        // would resume here, but one paused by the user must not.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.isPlaying());
    }

    /** The guide (Clemenswerth's, about 1.7 s) plays in its own time while the user goes on to another screen. */
    @Test
    public void audioGuidePlaysOnWithItsNotification() throws Exception {
        Phone phone = AppOnPhone.boot();
        phone.tap("Entdecken");
        phone.tap("Ausflugsziele");
        phone.tap("Clemenswerth Palace");
        phone.tap("Herunterladen");
        // Waits until the tapped download has given the running service a media player; the loop
        // ends after 100 rounds of 300 ms.
        for (int i = 0; i < 100 && !DeviceServices.running(MediaPlayerService.class).hasMediaPlayer(); i++) {
            Thread.sleep(300);
            phone.settle();
        }
        MediaPlayerService service = DeviceServices.running(MediaPlayerService.class);
        phone.tap("Abspielen");
        phone.tap("Hümmling Pilgrims' Way around Sögel");
        // The expected notification text: a title, then the action labels in brackets, which show
        // the state (Pause, Stopp while playing).
        String playing = "Emsland / Clemenswerth Palace   [Pause, Stopp]";
        assertTrue(phone.notifications().toString(), phone.notifications().contains(playing));
        assertTrue(phone.tapNotification("Pause"));
        // the player, opened again, shows the guide paused
        phone.back();
        assertFalse(service.isPlaying());
        Button play = phone.top().findViewById(R.id.audioPlayerButtonPlay);
        // The play button's background resource shows the state: btn_play while paused, btn_pause
        // once playing.
        assertEquals(R.drawable.btn_play, Shadows.shadowOf(play.getBackground()).getCreatedFromResId());
        phone.tap("Abspielen");
        assertEquals(R.drawable.btn_pause, Shadows.shadowOf(play.getBackground()).getCreatedFromResId());
        phone.tap("Hümmling Pilgrims' Way around Sögel");
        assertTrue(phone.notifications().toString(), phone.notifications().contains(playing));
        // the file ends once its length has passed
        phone.run("wait 2500");
        assertFalse(service.isPlaying());
        assertTrue(phone.notifications().toString(), phone.notifications().contains("Emsland / Clemenswerth Palace   [Abspielen, Stopp]"));
        assertTrue(phone.tapNotification("Stopp"));
        // Stopp removes the notification entirely.
        assertFalse(phone.notifications().toString().contains("Clemenswerth Palace"));
    }

    /** An object's video (the seed's Emsland Bog Museum): offered for download from the player bar's "Abspielen" (an empty button), downloaded, played. */
    @Test
    public void videoOfAnObjectDownloadsAndPlays() throws Exception {
        Phone phone = AppOnPhone.boot();
        phone.tap("Entdecken");
        phone.tap("Ausflugsziele");
        phone.tap("Emsland Bog Museum");
        assertTrue(phone.texts().toString(), phone.texts().contains("(Abspielen)"));
        phone.tap("Abspielen");
        String asked = phone.top().getString(R.string.Der_Videokommentar_ist_aktuell_nicht_auf_Ihrem_Geraet_verfuegbar__Soll_dieser_jetzt_geladen_werden_);
        assertTrue(phone.texts().toString(), phone.texts().contains(asked));
        phone.tap("Herunterladen");
        // the server sends media at a mobile network's pace: the download takes a while
        for (int i = 0; i < 100 && !(phone.top() instanceof VideoViewActivity); i++) {
            Thread.sleep(300);
            phone.settle();
        }
        VideoViewActivity activity = AppOnPhone.top(phone, VideoViewActivity.class);
        // The file path the app derives for the video's URL; its bytes must equal what the stub
        // server serves.
        File file = new OfflineFileName("https://www.hikingportal.example/media/moormuseum.mp4").getFile(activity);
        assertArrayEquals(MediaHandler.expected("moormuseum.mp4"), Files.readAllBytes(file.toPath()));
        VideoView video = activity.findViewById(R.id.videoview);
        ShadowVideoView shadow = Shadows.shadowOf(video);
        // The view must be playing the downloaded file, not the remote URL.
        assertEquals(Uri.fromFile(file).toString(), shadow.getVideoURIString());
        assertTrue(video.isPlaying());
    }
}
