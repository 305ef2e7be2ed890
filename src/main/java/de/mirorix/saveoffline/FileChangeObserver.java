/*
 * Watches one path and, on a modify, create or delete event, wakes one thread waiting on the
 * monitor's lock; other events are ignored.
 */
package de.mirorix.saveoffline;

import android.os.FileObserver;

class FileChangeObserver extends FileObserver {

	final FolderSizeMonitor	activity;

	FileChangeObserver(FolderSizeMonitor activity, String path) {
		super(path);
		this.activity = activity;
	}

	@Override
	public void onEvent(int event, String path) {
		switch (event) {
			case FileObserver.MODIFY:
			case FileObserver.CREATE:
			case FileObserver.DELETE:
				synchronized (activity.lock) {
					activity.lock.notify();
				}
				break;
		}
	}
}
