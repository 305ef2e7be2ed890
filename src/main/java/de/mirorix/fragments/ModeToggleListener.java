package de.mirorix.fragments;

import android.view.View;

class ModeToggleListener implements View.OnClickListener {

    final BaseMapFragment host;

    ModeToggleListener(BaseMapFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Advances to the next mode and applies it to the map.
        host.trackingMode = host.trackingMode.next();
        host.updateTrackingMode();
    }
}
