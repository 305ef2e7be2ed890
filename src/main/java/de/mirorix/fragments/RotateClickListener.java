package de.mirorix.fragments;

import android.view.View;

/**
 * Click handler that opens or closes the host map's compass overlay.
 */
class RotateClickListener implements View.OnClickListener {

    final BaseMapFragment host;

    RotateClickListener(BaseMapFragment host) {
        this.host = host;
    }
    @Override
    public void onClick(View v) {
        host.resetRotation();
    }
}
