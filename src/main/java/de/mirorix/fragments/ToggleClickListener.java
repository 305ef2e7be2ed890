package de.mirorix.fragments;

import android.view.View;

/**
 * Click handler that forwards the click to the host's onToggleClicked.
 */
class ToggleClickListener implements View.OnClickListener {

    final BaseMapFragment host;

    ToggleClickListener(BaseMapFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.onToggleClicked();
    }
}
