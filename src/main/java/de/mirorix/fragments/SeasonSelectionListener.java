/*
 * Forwards any selection change in either month tab row to the fragment, so the all-seasons check
 * box is resynchronised.
 */
package de.mirorix.fragments;

import de.mirorix.views.SelectionChangedListener;

class SeasonSelectionListener implements SelectionChangedListener {
    final TourPlanningDetailsFragment fragment;

    SeasonSelectionListener(TourPlanningDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectionChanged() {
        fragment.syncSeasonSelection();
    }
}
