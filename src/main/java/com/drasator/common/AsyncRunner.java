package com.drasator.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Static helpers that run work on new threads, on Handlers or on the AsyncTask thread pool.
 */
public class AsyncRunner {
    /**
     * Runs a task with a specified priority in a new thread.
     *
     * @param priority the priority of the thread (see {@link Thread})
     * @param action the action to be run
     */
    public static void startThread(int priority, Runnable action) {
        Thread t = new Thread(action);
        // The priority must lie between Thread.MIN_PRIORITY and Thread.MAX_PRIORITY, or
        // setPriority throws IllegalArgumentException. It is set before start.
        t.setPriority(priority);
        t.start();
    }

    /**
     * Execute runnable after specified number of milliseconds.
     *
     * @param timeout number of milliseconds to wait
     * @param action the action to be run
     */
    public static void runDelayed(long timeout, Runnable action) {
        // The Handler binds to the calling thread's Looper, so that thread must have one. The
        // action later runs on that thread.
        new Handler().postDelayed(action, timeout);
    }

    /**
     * Show toast on UI thread.
     *
     * @param context the context which is used for the toast
     * @param resourceId the resource id of the string that should be displayed
     */
    public static void showToast(final Context context, final int resourceId) {
        // Toast needs to be show on main thread! If we are already in main thread it's easy...
        if (Looper.getMainLooper() == Looper.myLooper()){
            Toast.makeText(context, context.getString(resourceId), Toast.LENGTH_LONG).show();
        // otherwise we will have to go through the main thread handler...
        } else {
            // The context is held by the posted runnable until the main thread runs it.
            new Handler(Looper.getMainLooper()).post(new ToastRunnable(context, resourceId));
        }
    }

    /**
     * The computation runs on the AsyncTask pool. The callback, which may be null, receives the
     * result on the main thread.
     */
    public static <T> void executeWithResult(Computation<T> computation, ResultCallback<T> callback) {
        ResultTask<T> task = new ResultTask<T>(computation, callback);
        task.runOnPool();
    }

    /**
     * Checks a condition on the current thread's handler every 500 milliseconds and runs the action once the
     * condition is met. Pending checks are removed after the action was run.
     */
    public static void runWhenReady(Condition condition, Runnable action) {
        // The Handler is bound to the calling thread, so every check and the action run on that
        // thread.
        final Handler handler = new Handler();
        // Each call gets its own Handler, so clearing all of its callbacks after the action only
        // cancels this check.
        final Runnable check = new DelayedCheck(condition, action, handler);
        // run first time
        handler.postDelayed(check, 0);
    }

    /**
     * Runs a task in another thread.
     */
    public static void runInNewThread(Runnable runnable){
        // The new thread inherits the caller's priority.
        new Thread(runnable).start();
    }

    /**
     * Runs a specified action a in background thread and calls a optional callback on the main thread afterwards.
     *
     * @param task the task to run in the background
     * @param callback the callback to run on the main thread after the first task is done (optional)
     */
    public static void runAsyncThen(Runnable task, TaskCallback callback)  {
        RunnableTask runnableTask = new RunnableTask(task, callback);
        runnableTask.runOnPool();
    }

    /**
     * Runs a specified action in background thread.
     *
     * @param task the task to run
     */
    public static void runBackground(Runnable task) {
        // With a null callback, nothing runs on the main thread afterwards.
        runAsyncThen(task, null);
    }

}
