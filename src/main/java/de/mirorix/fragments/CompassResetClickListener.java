/*
 * Click handler that first stops the given compass layer and then calls resetRotation on the host
 * map fragment.
 */
package de.mirorix.fragments;

import android.view.View;

import de.mirorix.maps.CompassLayer;

class CompassResetClickListener implements View.OnClickListener {

    final BaseMapFragment host;

    final CompassLayer action;

    CompassResetClickListener(BaseMapFragment host, CompassLayer action) {
        this.host = host;
        this.action = action;
    }
    @Override
    public void onClick(View v) {
        action.stop();
        host.resetRotation();
    }
}
