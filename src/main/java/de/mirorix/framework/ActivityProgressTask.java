/*
 * Runs background work while showing a progress dialog on a BaseActivity, but only if the work
 * lasts longer than 400 ms. When an activity is set, onPreExecute starts a CancellableTimer that
 * schedules a RefreshTask and signals the optional LoadingListener. onPostExecute calls
 * hideProgress, which cancels the timer, dismisses any shown dialog and signals the listener
 * again. The timer object is also the lock for the cancel-and-dismiss step.
 */
package de.mirorix.framework;

import android.app.ProgressDialog;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;

/**
 * Task showing a delayed progress indication on an activity while it runs.
 * 
 * @param <TParams>
 *            input parameters
 * @param <TProgress>
 *            progress type
 * @param <TResult>
 *            the result type of the processing
 */
public abstract class ActivityProgressTask<TParams, TProgress, TResult> extends com.drasator.common.AsyncJob<TParams, TProgress, TResult> {

	/**
	 * May be null; then onPreExecute starts no timer, and hideProgress does nothing because
	 * delayTimer stays null.
	 */
	BaseActivity activity;

	private int messageResId;
	private boolean cancelable;

	CancellableTimer delayTimer;
	ProgressDialog progressDialog;
	LoadingListener listener;

	protected ActivityProgressTask(BaseActivity activity) {
		this(activity, R.string._Wird_geladen_____);
	}

	protected ActivityProgressTask(BaseActivity activity, int messageResId) {
		this(activity, messageResId, true);
	}

	protected ActivityProgressTask(BaseActivity activity, int messageResId, boolean cancelable) {
		this.activity = activity;
		this.messageResId = messageResId;
		this.cancelable = cancelable;
	}

	protected ActivityProgressTask(BaseActivity activity, LoadingListener listener) {
		this(activity);
		this.listener = listener;
	}

	ProgressDialog createProgressDialog() {
		// The dialog is indeterminate and uses the cancel flag given at construction;
		// DismissCancelListener receives this task.
		return ProgressDialog.show(activity, "", activity.getString(messageResId), true, cancelable, new DismissCancelListener(this));
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	protected void onPrepare() {
	}

	protected void setActivity(BaseActivity activity) {
		this.activity = activity;
	}

	public BaseActivity getActivity() {
		return activity;
	}

	protected boolean hasActivity() {
		return activity != null;
	}

	protected void hideProgress() {
		if (delayTimer != null) {
			// Cancelling and dismissing under the timer's lock makes them one step for any other
			// code that synchronizes on the same timer.
			synchronized (delayTimer) {
				delayTimer.cancel();
				if (this.activity.isActive() && progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			// The listener is reset only when a timer was started, which matches the true sent
			// from onPreExecute.
			if (listener != null) {
				listener.setLoading(false);
			}
		}
	}

	@Override
	protected void onPostExecute(TResult result) {
		hideProgress();
	}

	@Override
	protected void onPreExecute() {
		if (hasActivity()) {
			delayTimer = new CancellableTimer();
			// If the task finishes within 400 ms, hideProgress cancels the timer before it fires,
			// so no dialog appears.
			delayTimer.schedule(new RefreshTask(this), 400);

			if (listener != null) {
				listener.setLoading(true);
			}
		}
	}
}
