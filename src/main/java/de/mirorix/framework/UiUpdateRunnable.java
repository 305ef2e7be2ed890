/*
 * Runs on the UI thread when RefreshTask fires. It creates the progress dialog only if the delay
 * timer is not cancelled. The check and the creation happen while holding the delayTimer lock.
 */
package de.mirorix.framework;

class UiUpdateRunnable implements Runnable {
    final RefreshTask task;

    UiUpdateRunnable(RefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (((ActivityProgressTask) task.activity).delayTimer) {
            if (!((ActivityProgressTask) task.activity).delayTimer.isCancelled()) {
                task.activity.progressDialog = task.activity.createProgressDialog();
            }
        }
    }
}
