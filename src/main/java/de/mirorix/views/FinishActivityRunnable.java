/*
 * Runnable that finishes the MenuBuilder's activity when it runs, and does nothing if no activity
 * is set.
 */
package de.mirorix.views;

class FinishActivityRunnable implements Runnable {

	final MenuBuilder activity;

	FinishActivityRunnable(final MenuBuilder activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.activity != null) {
			activity.activity.finish();
		}
	}

}
