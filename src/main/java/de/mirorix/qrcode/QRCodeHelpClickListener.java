package de.mirorix.qrcode;

import android.view.MotionEvent;
import android.view.View;

class QRCodeHelpClickListener implements View.OnClickListener, View.OnTouchListener {

    final QRCodeHelpActivity activity;

    private float downX;
    private float downY;
    private boolean moved;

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
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            moved = false;
        } else if (Math.hypot(event.getX() - downX, event.getY() - downY)
                > android.view.ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
            moved = true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !moved
                && event.getEventTime() - event.getDownTime() < android.view.ViewConfiguration.getLongPressTimeout()) {
            onClick(v);
            // taken here, so the view does not click a second time
            return true;
        }
        return false;
    }

}
