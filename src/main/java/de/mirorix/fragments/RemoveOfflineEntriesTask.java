/*
 * Background task that deletes the given items from offline storage through OfflineEntryManager
 * and then updates the list activity. After the deletion it stops the loading state, removes the
 * same items from the activity's object container and refreshes its empty state. The untyped
 * doInBackground and onPostExecute overrides forward to the typed helpers deleteEntries and
 * onDeleteFinished.
 */
package de.mirorix.fragments;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.saveoffline.OfflineEntryManager;

import java.util.List;

class RemoveOfflineEntriesTask extends ActivityProgressTask {
    final DetailListFragment owner;
    final List items;
    final DetailListTabActivity activity3;

    RemoveOfflineEntriesTask(
            DetailListFragment owner,
            BaseActivity activity,
            int message,
            boolean cancelable,
            List items,
            DetailListTabActivity activity3) {
        super(activity, message, cancelable);
        this.owner = owner;
        this.items = items;
        this.activity3 = activity3;
    }

    protected Void deleteEntries(Void... ignore) {
        OfflineEntryManager om = new OfflineEntryManager(this.getActivity());
        // The manager is opened before the delete and closed after it, in that order, on the
        // worker thread.
        om.open();
        om.deleteEntries(this.items);
        om.close();
        return null;
    }

    protected void onDeleteFinished(Void in) {
        // The parent's post-execute handling runs first, then the list activity is updated on the
        // UI thread.
        super.onPostExecute(in);
        this.activity3.setLoading(false);
        // The object container drops the same items that were deleted from storage, so the visible
        // list matches what is left offline.
        this.activity3.getObjectContainer().removeAll(this.items);
        this.activity3.updateEmptyState();
    }

    @Override
    protected Object doInBackground(
            Object[] params) {
        // The parameters are not used; deleteEntries ignores them.
        return deleteEntries((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object in) {
        onDeleteFinished ((Void) in);
    }
}
