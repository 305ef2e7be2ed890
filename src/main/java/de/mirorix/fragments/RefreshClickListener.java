package de.mirorix.fragments;

import android.view.View;

/**
 * Click handler that switches the host map fragment in or out of fullscreen.
 */
class RefreshClickListener implements View.OnClickListener {

    final BaseMapFragment host;

    RefreshClickListener(BaseMapFragment host) {
        this.host = host;
    }
    @Override
    public void onClick(View v) {
        host.toggleFullscreen();
    }
}
