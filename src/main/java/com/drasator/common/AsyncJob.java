/*
 * Lets an AsyncTask subclass start itself on the shared thread pool, so several tasks can run at
 * once instead of one after another.
 */
package com.drasator.common;

import android.os.AsyncTask;

public abstract class AsyncJob<TParams, TProgress, TResult> extends AsyncTask<TParams, TProgress, TResult> {

    /**
     * Executes the task on {@link AsyncTask#THREAD_POOL_EXECUTOR}.
     */
    @SuppressWarnings("unchecked")
    public void runOnPool(TParams ... params) {
        // An AsyncTask instance can be executed only once.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
