package de.mirorix.fragments;

import android.view.View;

class ModeToggleListener implements View.OnClickListener {

    final BaseMapFragment host;

    ModeToggleListener(BaseMapFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Advances to the next mode, applies it to the map, then reports the new mode to the
        // listener.
        host.trackingMode = host.trackingMode.next();
        host.applyTrackingMode();
        host.trackingModeListener.onTrackingModeChanged(host.trackingMode);
    }
}
