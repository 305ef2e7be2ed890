package de.mirorix.framework;

import java.util.TimerTask;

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
		// The timer runs on its own thread, so the dialog is posted to the UI thread. Requires
		// owner.activity to be non-null when the timer fires.
		owner.activity.runOnUiThread(new ShowProgressRunnable(this));
	}
}
