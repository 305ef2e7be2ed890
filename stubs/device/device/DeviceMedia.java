package device;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

/**
 * DEVICE STAND-IN (not part of the app): the phone's media decoder. A local audio or video file the app
 * hands a media player plays for as long as its bytes last at 128 kbit/s (Robolectric's ShadowMediaPlayer
 * then plays, pauses and seeks it on the phone's clock); a source that is no local file cannot be prepared.
 */
@Implements(MediaPlayer.class)
public class DeviceMedia extends ShadowMediaPlayer {

    private static Application decoding;

    private static synchronized void install() {
        if (decoding != RuntimeEnvironment.getApplication()) {
            decoding = RuntimeEnvironment.getApplication();
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                File file = file(source);
                return file != null && file.isFile() ? new MediaInfo((int) Math.max(1000, file.length() / 16), 0) : null;
            });
        }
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
        install();
        super.__constructor__();
    }

    @Implementation
    @Override
    protected void __constructor__(Context context, int sessionId) {
        install();
        super.__constructor__(context, sessionId);
    }
}
