/*
 * Runnable that releases an activity's orientation lock by setting it back to unspecified, but
 * only while the activity still reports itself active.
 */
package de.mirorix.util;

import android.content.pm.ActivityInfo;

import de.mirorix.activities.BaseActivity;

final class OrientationResetTask implements Runnable {

	final BaseActivity activity;

	OrientationResetTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isActive()) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

	}
}
