package de.mirorix.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.Ooi;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** J32: the help page opens the scanner; a QR code in a camera frame opens the details, the map or the URL it names. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerTest {

    @Test
    public void helpPageScannerAndScannedCodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        QRCodeHelpActivity help = Robolectric.buildActivity(QRCodeHelpActivity.class).setup().get();
        help.findViewById(R.id.qrcodeHelpWebView).performClick();
        ShadowLooper.idleMainLooper();
        Intent scanner = Shadows.shadowOf(help).getNextStartedActivity();
        assertEquals(QRCodeScannerActivity.class.getName(), scanner.getComponent().getClassName());

        Intent details = scan(scanner, "1500001");
        assertEquals(DetailsTabActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1500001", ((Ooi) details.getExtras().get("ooi")).getId());

        Intent map = scan(scanner, "https://www.tours.example/sticker/abc");
        assertEquals(GMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("https://www.tours.example/sticker/abc", map.getStringExtra("qrCodeContent"));

        Intent web = scan(scanner, "https://www.emsland.example/veranstaltungen");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://www.emsland.example/veranstaltungen"), web.getData());
    }

    /** the camera hands the scanner a preview frame showing the code; returns the screen it opens */
    static Intent scan(Intent scannerIntent, String text) throws Exception {
        QRCodeScannerActivity activity = Robolectric.buildActivity(QRCodeScannerActivity.class, scannerIntent).setup().get();
        Camera camera = ReflectionHelpers.getField(activity.scannerView, "camera");
        assertNotNull("camera opened", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
                Collections.singletonMap(EncodeHintType.MARGIN, 4));
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                nv21[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        activity.scannerView.onPreviewFrame(nv21, camera);
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing opened for " + text);
    }
}
