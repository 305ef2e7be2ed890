package de.mirorix.api;

import java.util.TimerTask;

/**
 * Timer callback that hands dialog creation over to the activity's UI thread.
 */
class ProgressDelayTask extends TimerTask {

	final ApiTask task;

	ProgressDelayTask(ApiTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// Show progress dialog in UI thread.
		task.activity.runOnUiThread(new ShowProgressRunnable(this));
	}
}
