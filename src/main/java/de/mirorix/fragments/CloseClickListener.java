/*
 * Click handler whose only action is calling sortByDistance on the host ArFragment.
 */
package de.mirorix.fragments;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final ArFragment host;

    CloseClickListener(ArFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.sortByDistance();
    }
}
