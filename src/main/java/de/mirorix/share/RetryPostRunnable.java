/*
 * Runs on the owner's handler after a failed post that allows retry. It wipes the saved Facebook
 * session, then queues the content and starts login again.
 */
package de.mirorix.share;

import com.facebook.android.SessionStore;

class RetryPostRunnable implements Runnable {
    final FacebookPostTask task;

    RetryPostRunnable(FacebookPostTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        SessionStore.clear(task.owner.context);
        task.owner.queueAndAuthorize(task.content);
    }
}
