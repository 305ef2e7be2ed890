/*
 * When a new tour description is entered, builds the current tour, sets its short text, updates
 * the details view and runs the stored tour planner action with it.
 */
package de.mirorix.activities;

import de.mirorix.bundles.Tour;
import de.mirorix.routing.TourPlannerAction;

class TourDescriptionListener implements de.mirorix.views.TitleCallback {
    final TourPlanningTabActivity tabActivity;
    final TourPlannerAction tourPlan;

    TourDescriptionListener(TourPlanningTabActivity activity,
                            TourPlannerAction tourPlannerAction) {
        tabActivity = activity;
        tourPlan = tourPlannerAction;
    }

    @Override
    public void onTitleSet(final String newTourDescription) {
        Tour tour = tabActivity.buildTour();
        // If no tour can be built, the new text is dropped.
        if (tour != null) {
            tour.getDescription().setShortText(newTourDescription);
            tabActivity.updateDetails(tour);
            tabActivity.runAction(tourPlan, tour);
        }
    }
}
