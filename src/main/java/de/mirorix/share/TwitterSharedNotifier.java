/*
 * Runs on the handler after a successful tweet. It shows a long toast saying the content was
 * shared and records a Twitter-share tracking event for the task's item.
 */
package de.mirorix.share;

import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

class TwitterSharedNotifier implements Runnable {

	final ShareToTwitterTask	task;

	TwitterSharedNotifier(final ShareToTwitterTask tw_task) {
		task = tw_task;
	}

	@Override
	public void run() {
		Toast.makeText(task.manager.context, R.string.Inhalt_geteilt_Twitter, Toast.LENGTH_LONG)
				.show();
		AspectTracker.getInstance().trackAspect(AspectX.SHARED_TWITTER, task.poi);
	}
}
