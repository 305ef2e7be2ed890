package de.mirorix.qrcode;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import com.google.zxing.Result;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import de.mirorix.activities.BaseActivity;
import de.mirorix.util.DebugLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRCodeScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private Vibrator vibrator;
    ZXingScannerView scannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);

        this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void handleResult(Result result) {

        DebugLog.verbose(getClass(), "Content: " + result.getText() + "[" + result.getBarcodeFormat().toString() + "]");
        DebugLog.verbose(getClass(), result.getBarcodeFormat().toString());

        String content = result.getText();

        // Takes the content as the id when it is a run of digits, optionally followed by one
        // separator. For example, "12345/" yields "12345".
        Pattern pOoiIdWithFollowing = Pattern.compile("^(\\d+)[\\/?&]?$");
        Matcher mOoiIdWithFollowing = pOoiIdWithFollowing.matcher(content);
        String ooiId;
        if (mOoiIdWithFollowing.find()) {
            ooiId = mOoiIdWithFollowing.group(1);
        } else {
            // Otherwise, uses the text after the last slash, or the whole content
            // if there is no slash. That text still has to pass the check below.
            int cutAt = content.lastIndexOf("/");
            ooiId = content.substring(cutAt + 1);
        }

        // A null id makes ScanResultHandler treat the content as a link rather than an object id.
        if (ooiId != null && (ooiId.length() == 0 || !ooiId.matches("^[-0-9]+$"))) {
            DebugLog.debug(getClass(), "QRCode not compatible.");
            ooiId = null;
        }

        if (vibrator != null && vibrator.hasVibrator()) {
            // The pattern means no delay, then 500 ms of vibration. Repeat index -1 plays it once.
            vibrator.vibrate(new long[]{0, 500}, -1);
        }

        // Handling the result starts activities and shows toasts, so it is posted to the UI
        // thread.
        runOnUiThread(new ScanResultHandler(this, ooiId, content));

    }

}
