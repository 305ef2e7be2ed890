package de.mirorix.tools;

import android.view.View;

/**
 * The camera switch of the slope angle tool: turns the camera background on or off.
 */
class SlopeAngleClickListener implements View.OnClickListener {

    final SlopeAngleActivity activity;

    SlopeAngleClickListener(SlopeAngleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.previewActive = !activity.previewActive;
        activity.toggleCameraPreview();
    }
}
