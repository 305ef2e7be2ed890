/*
 * When the way options button of TourPlanningFormFragment is clicked, calls clearRoute on the host
 * callbacks if the fragment is still attached.
 */
package de.mirorix.routing;

import android.view.View;

class WayOptionsClickListener implements View.OnClickListener {
    final TourPlanningFormFragment owner;

    WayOptionsClickListener(TourPlanningFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.clearRoute();
        }
    }
}
