/*
 * Forwards every category-update event unchanged to a wrapped listener, as created by
 * BaseDetailListActivity.loadWithCallback. Only the batch-deletion event adds behaviour: after
 * forwarding it, the callback cancels the activity's current loader and starts a new task, so the
 * list is loaded again after removals.
 */
package de.mirorix.activities;

import de.mirorix.api.CategoryUpdateListener;
import de.mirorix.api.ElementLoaderTask;
import de.mirorix.objects.TourOrPoi;

import java.util.Set;

/**
 * Delegates the load callbacks to another, and restarts the load if IDs are
 * deleted.
 */
class DelegatingLoadCallback implements CategoryUpdateListener {

    final BaseDetailListActivity activity;

    final CategoryUpdateListener delegate;

    DelegatingLoadCallback(final BaseDetailListActivity activityPar, final
    CategoryUpdateListener delegatePar) {
        activity = activityPar;
        delegate = delegatePar;
    }

    @Override
    public void onIdUpdated(final String id) {
        delegate.onIdUpdated(id);
    }

    @Override
    public void onObjectsUpdated(final String id, final Set<TourOrPoi> updated) {
        delegate.onObjectsUpdated(id, updated);
    }

    @Override
    public void onIdsUpdated(final String[] updated) {
        delegate.onIdsUpdated(updated);
    }

    @Override
    public void onIdDeleted(final String deleted) {
        delegate.onIdDeleted(deleted);
    }

    @Override
    public void onIdsDeleted(final String[] deleted) {
        delegate.onIdsDeleted(deleted);

        // Restart the load with a new task.
        activity.loader.cancel(false);
        // The new task is built from the cancelled one and stored back in the activity field, so
        // that later cancelLoad and getCurrentBundle calls reach the running task.
        activity.loader = new ElementLoaderTask(activity.loader);
        activity.loader.executeLoad(true, false);
    }
}
