package de.mirorix.qrcode;

import android.view.View;

class QRCodeHelpClickListener implements View.OnClickListener {

    final QRCodeHelpActivity activity;

    QRCodeHelpClickListener(QRCodeHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestCameraPermission(new ScannerLaunchCallback(this));
    }

}
