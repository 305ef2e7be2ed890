/*
 * Resumes the scanner's camera preview for another scan, but only while the scanner activity is
 * still resumed.
 */
package de.mirorix.qrcode;

class ScannerResumer implements Runnable {

    final ScanResultHandler resultHandler;

    ScannerResumer(ScanResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void run() {
        if (resultHandler.activity.isActivityResumed()) {
            resultHandler.activity.scannerView.resumeCameraPreview(resultHandler.activity);
        }
    }

}
