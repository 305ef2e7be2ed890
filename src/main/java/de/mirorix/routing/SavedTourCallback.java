/*
 * Task callback for a saved tour: on a result it tells the user where the saved route can be
 * found, then shows the tour together with the action given at construction.
 */
package de.mirorix.routing;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.Tour;

class SavedTourCallback extends TaskProgressCallback<Tour> {
    final TourPlanningFragment owner;
    final TourPlannerAction routeCallback;
    SavedTourCallback(TourPlanningFragment owner, int resourceId,
                      int resourceIdOnStart, TourPlannerAction callback) {
        super(owner, resourceId, resourceIdOnStart);
        this.owner = owner;
        this.routeCallback = callback;
    }

    @Override
    public void onResult(Tour tour) {
        // Both steps are skipped once the fragment has lost its host.
        if ((owner.listener != null)) {
            owner.listener.showMessage(R.string.Route_gespeichert__Sie_finden_die_gespeicherte_Route_in_Ihrem_Merkzettel_);
            owner.listener.showTourWithAction(tour, routeCallback);
        }
    }
}
