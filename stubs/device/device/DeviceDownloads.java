/*
 * Fetches each queued request over HttpURLConnection on its own thread, updating its status and
 * byte counts, then broadcasts ACTION_DOWNLOAD_COMPLETE on the main looper; busy() reports whether
 * a fetch is still running.
 */
package device;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * DEVICE STAND-IN (not part of the app): the phone's download manager. Each queued request is fetched
 * (with its headers) into its destination file, marked successful or failed, and ACTION_DOWNLOAD_COMPLETE
 * with its id is broadcast, as the phone's download service does. Robolectric's ShadowDownloadManager keeps
 * the requests and answers the app's queries.
 */
@Implements(DownloadManager.class)
public class DeviceDownloads extends ShadowDownloadManager {

    private static final AtomicInteger RUNNING = new AtomicInteger();

    /** True while a download is still being fetched. */
    static boolean busy() {
        return RUNNING.get() > 0;
    }

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest shadow = Shadow.extract(request);
        shadow.setStatus(DownloadManager.STATUS_PENDING);
        RUNNING.incrementAndGet();
        Handler main = new Handler(Looper.getMainLooper());
        Thread fetch = new Thread(() -> {
            try {
                shadow.setStatus(fetch(shadow) ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
                main.post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
            } finally {
                RUNNING.decrementAndGet();
            }
        }, "DownloadManager #" + id);
        fetch.start();
        return id;
    }

    private static boolean fetch(ShadowRequest request) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            for (Pair<String, String> header : request.getRequestHeaders()) {
                c.setRequestProperty(header.first, header.second);
            }
            request.setStatus(DownloadManager.STATUS_RUNNING);
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            request.setTotalSize(c.getContentLengthLong());
            // A request with no destination fails here, because the NullPointerException lands in
            // the catch; Android's DownloadManager instead saves such a download to its own cache.
            File file = new File(request.getDestination().getPath());
            file.getParentFile().mkdirs();
            long done = 0;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    request.setBytesSoFar(done);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
