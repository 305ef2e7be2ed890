/*
 * Runs a computation on the background pool and hands its return value to the optional callback on
 * the main thread.
 */
package com.drasator.common;

final class ResultTask<T> extends AsyncJob<Void, Void, T> {
    final Computation<T> computation;
    final ResultCallback<T> resultCallback;

    ResultTask(Computation<T> computation, ResultCallback<T> resultCallback) {
        this.computation = computation;
        this.resultCallback = resultCallback;
    }

    protected T compute(Void... params) {
        // Passes this task so the computation can reach the task running it.
        return computation.compute(this);
    }

    @Override
    protected T doInBackground(Void... params) {
        return compute(params);
    }

    @Override
    protected void onPostExecute(T result) {
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
    }
}
