/*
 * Runs one ApiRequest on a background pool and handles the progress dialog and result delivery
 * around it. Before execution, startProgressTimer schedules a ProgressDelayTask with zero delay if
 * setProgressMessage was called and an activity is present. After execution, cancelProgress
 * cancels that timer and dismisses any dialog under the timer's lock, then the result goes to the
 * result callback. handleResponse maps an ApiResponse to the listener's onSuccess or onFailure,
 * and release drops the activity and listener references.
 */
package de.mirorix.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import de.mirorix.framework.CancellableTimer;

/**
 * This implementation of an AsyncTask executes ApiRequests and sends the result to the activity.
 * 
 */
public abstract class ApiTask<TResult> extends com.drasator.common.AsyncJob<ApiRequest, Void, TResult> {

    Activity activity;
    private ApiListener listener;

    CancellableTimer timer;

    int progressMessageId;

    /**
     * Set only by setProgressMessage; while false, neither the timer nor the dialog is created or
     * cancelled.
     */
    private boolean progressRequested;

    ProgressDialog progressDialog;

    private TResult result;
    private TaskResultCallback<TResult> resultCallback;

    /**
     * Constructor of the ApiTask. Init must be called on the UI Thread and execute on the background
     * thread. <br>
     * (see AsyncTask).
     * 
     * @param activity
     *            associated context
     * @param listener
     *            listener for result
     */
    protected ApiTask(Activity activity, ApiListener listener) {
        init(activity, listener);
    }

    public void setProgressMessage(int progressMessageId) {
        progressRequested = true;
        this.progressMessageId = progressMessageId;
    }

    protected void init(Activity activity, ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    protected void execute(ApiRequest request) {
        // Wraps the single request in an array to fit the pool's varargs parameter.
        runOnPool(new ApiRequest[]{request});
    }

    protected void setResultCallback(TaskResultCallback<TResult> resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    protected void onPreExecute() {
        startProgressTimer();
    }

    @Override
    protected void onPostExecute(TResult result) {
        cancelProgress();
        this.result = result;
        deliverResult();
    }

    public void handleResponse(ApiResponse response) {
        if (listener != null) {
            if (response.isSuccess()) {
                listener.onSuccess();
            } else {
                listener.onFailure(response.getStatus());
            }
        }
    }

    public void startProgressTimer() {
        if (progressRequested && activity != null) {
            timer = new CancellableTimer();
            timer.schedule(new ProgressDelayTask(this), 0);
        }
    }

    public void cancelProgress() {
        if (progressRequested && timer != null) {
            // Locks the same timer object that ShowProgressRunnable locks, so showing and
            // cancelling can't interleave: either the dialog is already shown and is dismissed
            // here, or the runnable later sees a cancelled timer and shows nothing.
            synchronized (timer) {
                timer.cancel();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    public void deliverResult() {
        // A null result or missing callback delivers nothing; clearing both after delivery means
        // repeated calls deliver at most once.
        if (result != null && resultCallback != null) {
            resultCallback.onResult(result);
            result = null;
            resultCallback = null;
        }
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Release the activity.
     */
    protected void release() {
        activity = null;
        listener = null;
    }
}
