/*
 * Runs on the UI thread after a failed removal: switches off the activity's loading state, then
 * shows the error for the value DeleteCallback.onFailure received.
 */
package de.mirorix.fragments;

class ProgressUpdater implements Runnable {

    final DeleteCallback callback;
    final int progress;

    ProgressUpdater(DeleteCallback callback, int progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        callback.activity.setLoading(false);
        callback.activity.showErrorMessage(progress);
    }
}
