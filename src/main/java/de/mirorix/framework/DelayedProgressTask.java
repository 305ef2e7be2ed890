package de.mirorix.framework;

import java.util.TimerTask;

import android.app.Activity;

/**
 * Helper class for showing a delayed progress dialog.
 * 
 */
class DelayedProgressTask extends TimerTask {

	final CallbackProgressTask owner;

	DelayedProgressTask(CallbackProgressTask callbackProgressTask) {
		this.owner = callbackProgressTask;
	}

	@Override
	public void run() {
		// The timer runs on its own thread, so the dialog is posted to the UI thread. Nothing is
		// shown if owner.activity is null when the timer fires.
		final Activity activity = owner.activity;
		if (activity != null) {
			activity.runOnUiThread(new ShowProgressRunnable(this));
		}
	}
}
