/*
 * Runs an AsyncJob whose progress display and result delivery follow whatever activity or callback
 * is attached at the moment, so callers can detach and attach again without losing the result.
 * Each attach replays the current status: while RUNNING it restarts progress, and once FINISHED it
 * hides progress and delivers the stored result again. Progress goes to a ProgressCallback if one
 * is set; otherwise DelayedProgressTask shows a dialog after 400 ms.
 */
package de.mirorix.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Wrapper for asynchronous requests allowing control over progress dialogs and callback to the requester.
 * 
 */
public abstract class CallbackProgressTask<TParams, TResult> extends com.drasator.common.AsyncJob<TParams, Void, TResult> {
	CancellableTimer delayTimer;
	private ResultCallback<TResult> callback;
	private ProgressCallback<TResult> progressCallback;
	/**
	 * Kept after onPostExecute so that a later attach can deliver it again; null leads to
	 * onNoResult.
	 */
	private TResult result;

	Activity activity;
	ProgressDialog progressDialog;

	private void dispatchStatus() {

		switch (getStatus()) {
		case RUNNING:
			startProgress();
			break;
		case FINISHED:
			stopProgress();
			deliverResult();
			break;
		default:
			break;
		}
	}

	private void startProgress() {
		if (progressCallback != null) progressCallback.showProgress();
		else if (activity != null) {
			// Cancels an earlier timer first, so attaching repeatedly while running never leaves
			// two timers pending.
			stopProgress();
			delayTimer = new CancellableTimer();
			delayTimer.schedule(new DelayedProgressTask(this), 400);
		}
	}

	private void stopProgress() {
		if (progressCallback != null) progressCallback.hideProgress();
		else if (delayTimer != null) synchronized (delayTimer) {
			delayTimer.cancel();
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		}
	}

	public CallbackProgressTask<TParams, TResult> attach(Activity activity, ResultCallback<TResult> callback) {
		this.activity = activity;
		this.callback = callback;
		dispatchStatus();
		return this;
	}

	public CallbackProgressTask<TParams, TResult> attachProgressCallback(ProgressCallback<TResult> callback) {
		this.progressCallback = callback;
		// ProgressCallback extends ResultCallback, so the progress callback also receives the
		// result.
		this.callback = callback;
		dispatchStatus();
		return this;
	}

	public void detach() {
		this.activity = null;
		this.callback = null;
		this.progressCallback = null;
	}

	public boolean isFinished() {
		return getStatus() == AsyncTask.Status.FINISHED;
	}

	public void deliverResult() {
		if (callback != null) {
			if (result != null) callback.onResult(result);
			else callback.onNoResult();
		}
	}

	@Override
	protected void onPostExecute(TResult result) {
		stopProgress();
		// The result is stored before delivery so that a later attach can deliver it again.
		this.result = result;
		deliverResult();
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		startProgress();
	}
}
