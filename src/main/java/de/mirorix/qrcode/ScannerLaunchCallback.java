/*
 * Receives the camera permission result requested by QRCodeHelpClickListener and starts
 * QRCodeScannerActivity from the help activity only when permission is granted; a denial does
 * nothing.
 */
package de.mirorix.qrcode;

import android.content.Intent;

import de.mirorix.activities.PermissionCallback;

class ScannerLaunchCallback implements PermissionCallback {

    final QRCodeHelpClickListener clickListener;

    ScannerLaunchCallback(QRCodeHelpClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            Intent scannerIntent = new Intent(clickListener.activity, QRCodeScannerActivity.class);
            clickListener.activity.startActivity(scannerIntent);
        }
    }

}
