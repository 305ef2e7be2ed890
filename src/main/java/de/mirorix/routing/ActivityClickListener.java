/*
 * Forwards a click on the activity button of a TourPlanningFormFragment to its host callbacks,
 * passing along the fragment's activity tree.
 */
package de.mirorix.routing;

import android.view.View;

class ActivityClickListener implements View.OnClickListener {
    final TourPlanningFormFragment owner;
    ActivityClickListener(TourPlanningFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.showActivityTree(owner.activityTree);
        }
    }
}
