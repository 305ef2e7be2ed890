/*
 * Task callback that hands a resulting tour to removeTour on the host of a TourPlanningFragment,
 * if the fragment is still attached.
 */
package de.mirorix.routing;

import de.mirorix.bundles.Tour;

class TourCallback extends TaskProgressCallback<Tour> {
    final TourPlanningFragment owner;
    TourCallback(TourPlanningFragment owner, int resourceId, int resourceIdOnStart) {
        super(owner, resourceId, resourceIdOnStart);
        this.owner = owner;
    }

    @Override
    public void onResult(Tour tour) {
        if ((owner.listener != null)) {
            owner.listener.removeTour(tour);
        }
    }
}
