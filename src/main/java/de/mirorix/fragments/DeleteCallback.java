/*
 * Result callback for a background removal. Success removes the listed items through the
 * fragment's deleteItems. Failure posts a ProgressUpdater to the UI thread, which stops the
 * loading state and shows the error.
 */
package de.mirorix.fragments;

import de.mirorix.activities.DetailListTabActivity;

import java.util.List;

class DeleteCallback implements de.mirorix.api.ResultCallback {

    final DetailListFragment fragment;
    final List list;
    final DetailListTabActivity activity;

    DeleteCallback(DetailListFragment fragment, List list, DetailListTabActivity activity) {
        this.fragment = fragment;
        this.list = list;
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        fragment.deleteItems(list);
    }

    @Override
    public void onFailure(int progress) {
        // Nothing is posted when the activity reports it is no longer active, so no UI work is
        // queued for it.
        if (activity.isActive()) {
            activity.runOnUiThread(new ProgressUpdater(this, progress));
        }
    }
}
