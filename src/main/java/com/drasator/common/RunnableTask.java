/*
 * Runs a Runnable in the background and then calls the optional callback's onComplete on the main
 * thread.
 */
package com.drasator.common;

final class RunnableTask extends AsyncJob<Void, Void, Void> {
    final Runnable work;
    final TaskCallback callback;

    RunnableTask(Runnable work, TaskCallback callback) {
        this.work = work;
        this.callback = callback;
    }

    protected Void runWork(Void... params) {
        work.run();
        return null;
    }

    protected void notifyDone(Void aVoid) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runWork(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        // onPostExecute is skipped for a cancelled task, so the callback then never fires.
        notifyDone(result);
    }
}
