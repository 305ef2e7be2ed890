/*
 * Mirrors the all-seasons check box onto both month tab rows: checking it selects every tab in
 * both rows, and unchecking it clears them all.
 */
package de.mirorix.fragments;

import android.widget.CompoundButton;

class AllSeasonsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TourPlanningDetailsFragment fragment;

    AllSeasonsCheckListener(TourPlanningDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        fragment.seasons1Tabs.setAllSelected(b);
        fragment.seasons2Tabs.setAllSelected(b);
    }

}
