/*
 * Watches one directory for the event mask it is given and, on each event, posts a reload of the
 * chooser to the UI thread.
 */
package de.mirorix.saveoffline;

import android.app.Activity;
import android.os.FileObserver;

class DirectoryObserver extends FileObserver {

    final DirectoryChooserFragment dialog;

    DirectoryObserver(DirectoryChooserFragment owner, String path, int mask) {
        super(path, mask);
        dialog = owner;
    }

    @Override
    public void onEvent(int event, String path) {
        // onEvent runs on the observer's own thread; when the fragment has no activity the event
        // is dropped.
        Activity activity = dialog.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new DirectoryRefreshTask(this));
        }
    }
}
