/*
 * Polls every 500 ms until the fragment's map exists or reports ready, then starts the owning
 * RoutingTask on its pool with the stored arguments.
 */
package de.mirorix.fragments;

import android.os.Handler;

@SuppressWarnings("rawtypes")
class WaitForMapRunnable implements Runnable {
	final RoutingTask owner;
	final Handler handler;
	final Object[] args;

	WaitForMapRunnable(RoutingTask task, Handler handler, Object[] args) {
		this.owner = task;
		this.handler = handler;
		this.args = args;
	}

	@Override
	public void run() {
		if (owner.fragment.getMap() != null || owner.fragment.isMapReady()) {
			// Drops any posts still queued on this handler so that no second poll starts the task
			// again.
			handler.removeCallbacksAndMessages(null);
			owner.runOnPool(args);
		} else {
			// map not ready, wait
			handler.postDelayed(this, 500);
		}
	}
}
