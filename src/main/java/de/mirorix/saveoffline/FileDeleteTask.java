/*
 * Background task that deletes a list of file paths and then, if the activity is still active,
 * shows the migration-complete toast and calls the optional callback.
 */
package de.mirorix.saveoffline;

import android.widget.Toast;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.ActivityProgressTask;
import com.drasator.common.TaskCallback;

import java.io.File;

final class FileDeleteTask extends ActivityProgressTask {

	final BaseActivity	activity;
	final TaskCallback				callback;

	FileDeleteTask(BaseActivity activity, int message, boolean allowCancel, BaseActivity ctx, TaskCallback callback) {
		super(activity, message, allowCancel);
		this.activity = ctx;
		this.callback = callback;
	}

	protected Void deleteFiles(String... files) {
		if (files != null) {
			// Null entries are skipped, and a failed delete does not stop the loop.
			for (String file : files) {
				if (file != null) {
					File f = new File(file);
					f.delete();
				}
			}
		}
		return null;
	}

	protected void onDeleteFinished(Void result) {
		super.onPostExecute(result);
		if (activity.isActive()) {
			Toast.makeText(activity, R.string.Die_verbesserte_Offline_Funktionalitaet_kann_nun_genutzt_werden_, Toast.LENGTH_LONG)
					.show();
			if (callback != null) {
				callback.onComplete();
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast needs the task's argument array to be a String[] at runtime, as finishMigration
		// supplies.
		return deleteFiles((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onDeleteFinished((Void) result);
	}

}
