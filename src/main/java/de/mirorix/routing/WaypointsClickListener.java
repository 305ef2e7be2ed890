/*
 * When the way points text of TourPlanningFormFragment is clicked, calls refresh on the host
 * callbacks if the fragment is still attached.
 */
package de.mirorix.routing;

import android.view.View;

class WaypointsClickListener implements View.OnClickListener {
    final TourPlanningFormFragment owner;

    WaypointsClickListener(TourPlanningFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.refresh();
        }
    }
}
