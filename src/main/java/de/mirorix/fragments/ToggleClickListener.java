package de.mirorix.fragments;

import android.view.View;

/**
 * Click handler that opens the host's map type dialog.
 */
class ToggleClickListener implements View.OnClickListener {

    final BaseMapFragment host;

    ToggleClickListener(BaseMapFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.showMapTypeDialog();
    }
}
