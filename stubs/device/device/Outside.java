package device;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * DEVICE STAND-IN (not part of the app): what reaches the app from outside it. A link or file another
 * app opens ({@link #open}: a VIEW intent as a mail app sends a link and a file app a file, content://
 * files served from the host by the file app's provider), and the back camera, whose preview shows a
 * QR code ({@link #qr}: ZXing draws it into the middle of a preview frame).
 */
final class Outside {

    private Outside() {
    }

    /** The phone has a back camera. */
    static void camera() {
        if (Camera.getNumberOfCameras() == 0) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 90;
            ShadowCamera.addCameraInfo(0, back);
        }
    }

    /** Another app opens the URI: a VIEW intent, with the file's type for a file; the app's screen for it comes on top. */
    static void open(Phone phone, String text) {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse(text.trim());
        Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = null;
        if ("file".equals(uri.getScheme()) || "content".equals(uri.getScheme())) {
            type = type(uri);
            if ("content".equals(uri.getScheme()) && app.getPackageManager().resolveContentProvider(uri.getAuthority(), 0) == null) {
                Robolectric.setupContentProvider(FileApp.class, uri.getAuthority());
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, type);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
            if (text.trim().matches("(?i)https?://.*")) {
                browse(phone, text.trim());
                return;
            }
            throw new IllegalArgumentException("no screen of the app opens " + text + (type != null ? " (" + type + ")" : ""));
        }
        app.startActivity(intent);
        phone.settle();
    }

    /**
     * The phone's browser opens a web link no screen of the app takes: it follows the server's redirects,
     * and one to a link the app takes (its own scheme) opens the app's screen.
     */
    private static void browse(Phone phone, String url) {
        String at = url;
        for (int hop = 0; hop < 10; hop++) {
            String location;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(at).openConnection();
                c.setInstanceFollowRedirects(false);
                int status = c.getResponseCode();
                location = status / 100 == 3 ? c.getHeaderField("Location") : null;
                c.disconnect();
                if (location == null) {
                    phone.say("(the browser shows " + at + ": HTTP " + status + ")");
                    return;
                }
            } catch (IOException e) {
                phone.say("(the browser can't open " + at + ": " + e + ")");
                return;
            }
            if (location.matches("(?i)[a-z][a-z0-9+.-]*:.*") && !location.matches("(?i)https?:.*")) {
                open(phone, location); // the app's own link
                return;
            }
            try {
                at = new URL(new URL(at), location).toString();
            } catch (IOException e) {
                phone.say("(the browser can't follow " + location + ")");
                return;
            }
        }
        phone.say("(the browser gives up on " + url + ": too many redirects)");
    }

    /** A file's type by its name, as the phone's type table gives it (Robolectric's table lacks .gpx). */
    static String type(Uri uri) {
        String name = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        return type == null && name.endsWith(".gpx") ? "application/gpx+xml" : type;
    }

    /** The file app's provider: hands out the host's file at the URI's path. */
    public static final class FileApp extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return type(uri);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The back camera looks at a QR code of the text: ZXing draws it into a preview frame (NV21) that the
     * previewing camera hands to its preview callback; then the phone waits for the app's answer.
     */
    static void qr(Phone phone, String text) {
        // the user holds the code up once the preview shows (the scanner opens its camera on its own thread)
        settleUntil(phone, () -> DeviceCamera.previewing() != null);
        Camera camera = DeviceCamera.previewing();
        if (camera == null) {
            throw new IllegalArgumentException("no camera preview is shown; the screen shows " + phone.texts());
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // the code fills the middle of the picture, where the scanner's view finder looks
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                    Collections.singletonMap(EncodeHintType.MARGIN, 1));
        } catch (WriterException e) {
            throw new IllegalArgumentException("no QR code holds " + text, e);
        }
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    nv21[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        Object before = phone.top();
        int outside = phone.outsideIntents().size();
        int toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        Shadows.shadowOf(camera).invokePreviewCallback(nv21);
        // the scanner hands its result on through the main looper: the phone waits until the app answers (or gives up)
        settleUntil(phone, () -> phone.top() != before || phone.outsideIntents().size() != outside
                || Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size() != toasts);
    }

    /** The phone settles until done holds, for five seconds at most. */
    private static void settleUntil(Phone phone, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            phone.settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
