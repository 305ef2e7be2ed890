/*
 * Receives the update events of a reload started by pull-to-refresh. Only onIdsDeleted acts,
 * re-enabling pull-to-refresh and hiding the spinner. Every other event is ignored.
 */
package de.mirorix.fragments;

import de.mirorix.objects.TourOrPoi;

import java.util.Set;

class RefreshCallback implements de.mirorix.api.CategoryUpdateListener {

    final RefreshListener refreshListener;

    RefreshCallback(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onIdUpdated(String s) {
    }

    @Override
    public void onObjectsUpdated(String s, Set<TourOrPoi> set) {
    }

    @Override
    public void onIdsUpdated(String[] strings) {
    }

    @Override
    public void onIdDeleted(String s) {
    }

    @Override
    public void onIdsDeleted(String[] strings) {
        // Re-enabling undoes the setEnabled(false) in RefreshListener.onRefresh; the spinner is
        // stopped afterwards.
        refreshListener.fragment.refreshLayout.setEnabled(true);
        refreshListener.fragment.refreshLayout.setRefreshing(false);
    }
}
