package de.mirorix.share;

/**
 * Posted only when a post failed and retry was set.
 */
class RetryPostRunnable implements Runnable {
    final FacebookPostTask task;

    RetryPostRunnable(FacebookPostTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        com.b.a.m.a(task.owner.context);
        // The same content goes through authorization again.
        task.owner.queueAndAuthorize(task.content);
    }
}
