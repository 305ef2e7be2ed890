package de.mirorix.qrcode;

import android.view.MotionEvent;
import android.view.View;

class QRCodeHelpClickListener implements View.OnClickListener, View.OnTouchListener {

    final QRCodeHelpActivity activity;

    QRCodeHelpClickListener(QRCodeHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestCameraPermission(new ScannerLaunchCallback(this));
    }

    /**
     * Takes a finished tap (finger lifted) on the web page as a click; other touches stay with the
     * WebView.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getEventTime() - event.getDownTime() < android.view.ViewConfiguration.getLongPressTimeout()) {
            onClick(v);
            // taken here, so the view does not click a second time
            return true;
        }
        return false;
    }

}
