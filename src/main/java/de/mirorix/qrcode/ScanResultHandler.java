/*
 * Acts on one scan result on the UI thread, where QRCodeScannerActivity posts it. A usable id
 * opens the details screen as a tour object. Otherwise, a scanner or sticker link opens the map,
 * and any other content is handed to the system as a URI to view. Each non-id branch records a
 * tracking aspect.
 */
package de.mirorix.qrcode;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

class ScanResultHandler implements Runnable {

    final QRCodeScannerActivity activity;
    final String ooiId;
    final String content;

    ScanResultHandler(QRCodeScannerActivity activity, String ooiId, String content) {
        this.activity = activity;
        this.ooiId = ooiId;
        this.content = content;
    }

    @Override
    public void run() {

        if (ooiId != null) {
            Intent startOoi = new Intent(activity, DetailsTabActivity.class);
            startOoi.putExtra("ooi", new Ooi(ooiId, OoiType.TOUR));
            startOoi.putExtra("qrCodeContent", content);
            startOoi.putExtra("orientation_portrait", true);
            activity.startActivity(startOoi);
        } else {
            if (content.contains("www.tours.example/scanner/") || content.contains("www.tours.example/sticker/")) {
                Intent startScanner = new Intent(activity, GMapActivity.class);
                startScanner.putExtra("orientation_portrait", true);
                startScanner.putExtra("qrCodeContent", content);
                AspectTracker.getInstance().trackAspect(AspectX.QRCODE_MAP);
                activity.startActivity(startScanner);
            } else {
                try {
                    Intent defaultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
                    activity.startActivity(defaultIntent);
                    // Tracking comes after startActivity, so it is recorded only when starting the
                    // activity did not throw.
                    AspectTracker.getInstance().trackAspect(AspectX.QRCODE_EXTERNAL);
                } catch (Exception e) {
                    // Any failure, such as no app handling the URI, shows a toast and then resumes
                    // the paused camera preview after 2500 ms so another code can be scanned.
                    Toast.makeText(activity, R.string.Unbekannter_Qr_Code, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    new Handler().postDelayed(new ScannerResumer(this), 2500L);
                    AspectTracker.getInstance().trackAspect(AspectX.QRCODE_FAILED);
                }
            }
        }

    }

}
