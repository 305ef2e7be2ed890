/*
 * Links SaveOfflineActivity to the bound SaveOfflineService. On connect it shows the current task
 * state, registers the activity for updates, and then starts the download the intent requests,
 * keeps showing progress, or closes when nothing is running.
 */
package de.mirorix.saveoffline;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

class SaveOfflineServiceConnection implements ServiceConnection {

	final SaveOfflineActivity	activity;

	SaveOfflineServiceConnection(SaveOfflineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.service = ((SaveOfflineBinder) binder).getService();
		activity.onProgress(activity.service.getTaskTitle(), activity.service.getTaskMessage(),
				activity.service.getTaskTotalBytes(), activity.service.getTaskProgress());
		activity.service.addClient(activity);
		if (activity.getIntent().hasExtra("download_mode")) {
			// start new download
			Intent start = new Intent(activity, SaveOfflineService.class);
			start.putExtras(activity.getIntent());
			// Removing download_mode after copying the extras makes a later reconnect show
			// progress instead of starting the same download again.
			activity.getIntent().removeExtra("download_mode");
			activity.startService(start);
			activity.rootLayout.setVisibility(View.VISIBLE);
		} else {
			if (!activity.service.isTaskRunning()) {
				// no more running task left -> leave activity
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			} else {
				// show progress
				activity.rootLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Unregisters the activity before the reference is dropped and the activity finishes.
		activity.service.removeClient(activity);
		activity.service = null;
		activity.finish();
	}

}
