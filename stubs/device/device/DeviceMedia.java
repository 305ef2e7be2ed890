package device;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * DEVICE STAND-IN (not part of the app): the phone's media decoder. A local audio or video file the app
 * hands a media player plays for as long as its bytes last at 128 kbit/s (Robolectric's ShadowMediaPlayer
 * then plays, pauses and seeks it on the phone's clock); a source that is no local file cannot be prepared.
 * A file plays in its own time: the phone's settling does not move its clock to a playing file's end
 * ({@link #playingUntil()}), only time that passes (`wait`) ends it.
 */
@Implements(MediaPlayer.class)
public class DeviceMedia extends ShadowMediaPlayer {

    private static Application decoding;

    /** The app's media players (a player of an earlier app is forgotten with it). */
    private static final Set<DeviceMedia> PLAYERS = Collections.newSetFromMap(new WeakHashMap<>());

    private static synchronized void install() {
        if (decoding != RuntimeEnvironment.getApplication()) {
            decoding = RuntimeEnvironment.getApplication();
            PLAYERS.clear();
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                File file = file(source);
                return file != null && file.isFile() ? new MediaInfo((int) Math.max(1000, file.length() / 16), 0) : null;
            });
        }
    }

    /** The phone's time (uptime ms) at which the first playing file ends; Long.MAX_VALUE when none plays. */
    static synchronized long playingUntil() {
        long end = Long.MAX_VALUE;
        if (decoding == RuntimeEnvironment.getApplication()) {
            for (DeviceMedia player : PLAYERS) {
                if (player.isReallyPlaying()) {
                    end = Math.min(end, SystemClock.uptimeMillis() + player.getDurationRaw() - player.getCurrentPositionRaw());
                }
            }
        }
        return end;
    }

    private static synchronized void track(DeviceMedia player) {
        install();
        PLAYERS.add(player);
    }

    private static File file(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String path = (String) f.get(source);
            return path == null ? null : new File(path.startsWith("file:") ? android.net.Uri.parse(path).getPath() : path);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Implementation
    @Override
    protected void __constructor__() {
        track(this);
        super.__constructor__();
    }

    @Implementation
    @Override
    protected void __constructor__(Context context, int sessionId) {
        track(this);
        super.__constructor__(context, sessionId);
    }
}
