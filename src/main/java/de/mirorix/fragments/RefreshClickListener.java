package de.mirorix.fragments;

import android.view.View;

/**
 * Click handler that asks the host map fragment to refresh itself.
 */
class RefreshClickListener implements View.OnClickListener {

    final BaseMapFragment host;

    RefreshClickListener(BaseMapFragment host) {
        this.host = host;
    }
    @Override
    public void onClick(View v) {
        host.refresh();
    }
}
