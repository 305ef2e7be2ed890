package de.mirorix.routing;

import android.view.View;

/**
 * Opens the activity choice for the owner's activity tree.
 */
class ActivityClickListener implements View.OnClickListener {
    final TourPlanningFragment2 owner;
    ActivityClickListener(TourPlanningFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.showActivityTree(owner.activityTree);
        }
    }
}
