/*
 * When a new tour name is entered, builds the current tour, sets its title, refreshes the tour
 * fragment and runs the stored tour planner action with it.
 */
package de.mirorix.activities;

import de.mirorix.bundles.Tour;
import de.mirorix.routing.TourPlannerAction;
import de.mirorix.views.TitleCallback;

class TourNameListener implements TitleCallback {
    final TourPlanningTabActivity tabActivity;
    final TourPlannerAction tourPlan;

    TourNameListener(TourPlanningTabActivity activity,
                     TourPlannerAction tourPlannerAction) {
        tabActivity = activity;
        tourPlan = tourPlannerAction;
    }

    @Override
    public void onTitleSet(final String newTourName) {
        Tour tour = tabActivity.buildTour();
        // If no tour can be built, the new name is dropped.
        if (tour != null) {
            tour.setTitle(newTourName);
            tabActivity.updateTourFragment(tour);
            tabActivity.runAction(tourPlan, tour);
        }
    }
}
