package de.mirorix.saveoffline;

import de.mirorix.util.DebugLog;

/**
 * The loop every thread of a WorkerPool runs: takes the next queued item until the queue is empty
 * or the callback reports cancellation, processes it, collects the result when collection is on and
 * reports the progress to the callback on the main thread as items done and items still to do
 * (SaveOfflineTask.onProgress reads it so).
 */
class WorkerRunnable<T, V> implements Runnable {
    private final WorkerPool<T, V> pool;

    WorkerRunnable(WorkerPool<T, V> pool) {
        this.pool = pool;
    }

    @Override
    public void run() {
        while (true) {
            final ProgressCallback<V> callback = pool.callback;
            if (callback != null && callback.isCancelled2()) {
                return;
            }
            final T item;
            synchronized (pool.queue) {
                item = pool.queue.poll();
            }
            if (item == null) {
                return;
            }

            V result = null;
            try {
                result = pool.processItem(item);
            } catch (Exception e) {
                // A failing item is counted as processed; the others go on.
                DebugLog.error(getClass(), "processing " + item + " failed: " + e.getMessage());
            }

            final int position;
            synchronized (pool) {
                pool.processed++;
                position = pool.processed;
                if (pool.results != null && result != null) {
                    pool.results.add(result);
                }
            }
            if (callback != null) {
                final V progressResult = result;
                final int remaining = pool.total - position;
                pool.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(progressResult, position, remaining);
                    }
                });
            }
        }
    }
}
