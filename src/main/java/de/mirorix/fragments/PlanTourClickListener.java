package de.mirorix.fragments;

import android.view.View;

/**
 * Opens the description's tag menu for selection through the host callbacks. Ignored after detach or while there is
 * no description.
 */
class PlanTourClickListener implements View.OnClickListener {
    final TourPlanningDetailsFragment fragment;

    PlanTourClickListener(TourPlanningDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.tourPlanningListener != null && fragment.tourDescription != null) {
            fragment.tourPlanningListener.showMenuTree(fragment.tourDescription.getTagMenu());
        }
    }
}
