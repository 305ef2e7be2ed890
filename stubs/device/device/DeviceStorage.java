package device;

import android.app.Application;
import android.os.Environment;
import android.os.StatFs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * DEVICE STAND-IN (not part of the app): the phone's storage. Its external storage is mounted from the
 * start of the app (Robolectric's default is "removed"), and its disk ({@link Disk}, StatFs) reports the
 * size and free space of the host's disk (Robolectric's default is none).
 */
@Implements(Environment.class)
public class DeviceStorage extends ShadowEnvironment {

    private static Application mounted;

    /** Mounts the storage once per app process, when the app first looks at it. */
    static synchronized void mount() {
        Application app = RuntimeEnvironment.getApplication();
        if (mounted != app) {
            mounted = app;
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            File disk = app.getFilesDir();
            ShadowStatFs.registerStats("/", blocks(disk.getTotalSpace()), blocks(disk.getFreeSpace()), blocks(disk.getUsableSpace()));
        }
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    @Implementation
    protected static String getExternalStorageState() {
        mount();
        return ShadowEnvironment.getExternalStorageState();
    }

    /** The phone's disk for StatFs. */
    @Implements(StatFs.class)
    public static class Disk extends ShadowStatFs {

        @Implementation
        @Override
        protected void restat(String path) {
            mount();
            super.restat(path);
        }
    }
}
