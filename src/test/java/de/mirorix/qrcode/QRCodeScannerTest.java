package de.mirorix.qrcode;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.objects.Ooi;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import device.Phone;

/** The help page opens the scanner; a QR code in a camera frame opens the details, the map or the URL it names. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerTest {

    @Test
    public void helpPageScannerAndScannedCodes() throws Exception {
        Phone phone = AppOnPhone.boot();
        phone.tap("Tools");
        phone.tap("Tourscanner");
        // a tap anywhere on the help page opens the scanner (the camera permission allowed)
        phone.tap("Stillhalten");
        AppOnPhone.top(phone, QRCodeScannerActivity.class);

        phone.qr("1500001");
        DetailsTabActivity details = AppOnPhone.top(phone, DetailsTabActivity.class);
        assertEquals("1500001", ((Ooi) details.getIntent().getExtras().get("ooi")).getId());
        phone.back();

        phone.qr("https://www.tours.example/sticker/abc");
        GMapActivity map = AppOnPhone.top(phone, GMapActivity.class);
        assertEquals("https://www.tours.example/sticker/abc", map.getIntent().getStringExtra("qrCodeContent"));
        phone.tap("Nein"); // the map's hint on loading map data over a slow connection
        AppOnPhone.backTo(phone, QRCodeScannerActivity.class);

        phone.qr("https://www.emsland.example/veranstaltungen");
        List<String> outside = phone.outsideIntents();
        Intent web = Intent.parseUri(outside.get(outside.size() - 1), 0);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://www.emsland.example/veranstaltungen"), web.getData());

        // back from the browser, the scanner takes the next code
        phone.qr("1500002");
        details = AppOnPhone.top(phone, DetailsTabActivity.class);
        assertEquals("1500002", ((Ooi) details.getIntent().getExtras().get("ooi")).getId());
    }

    @Test
    public void aWebLinkWithDigitsOpensInTheBrowser() throws Exception {
        Phone phone = AppOnPhone.boot();
        phone.tap("Tools");
        phone.tap("Tourscanner");
        phone.tap("Stillhalten");
        phone.qr("https://www.emsland.example/2024/veranstaltungen");
        List<String> outside = phone.outsideIntents();
        assertEquals(Uri.parse("https://www.emsland.example/2024/veranstaltungen"),
                Intent.parseUri(outside.get(outside.size() - 1), 0).getData());
    }

    @Test
    public void aCodeOfPlainTextNoAppOpensIsUnknown() throws Exception {
        Phone phone = AppOnPhone.boot();
        phone.tap("Tools");
        phone.tap("Tourscanner");
        phone.tap("Stillhalten");
        phone.qr("Hallo Emsland");
        assertEquals("Unbekannter Qr Code", ShadowToast.getTextOfLatestToast());
        AppOnPhone.top(phone, QRCodeScannerActivity.class);
    }
}
