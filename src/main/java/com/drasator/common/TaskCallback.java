package com.drasator.common;

/**
 * Called by RunnableTask on the main thread once the background work of
 * {@link AsyncRunner#runAsyncThen(Runnable, TaskCallback)} is done.
 */
public interface TaskCallback {
    void onComplete();
}
