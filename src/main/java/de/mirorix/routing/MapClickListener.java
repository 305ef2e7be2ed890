/*
 * When the map text of TourPlanningFormFragment is clicked, calls hideProgress on the host
 * callbacks if the fragment is still attached.
 */
package de.mirorix.routing;

import android.view.View;

class MapClickListener implements View.OnClickListener {
    final TourPlanningFormFragment owner;

    MapClickListener(TourPlanningFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.hideProgress();
        }
    }
}
