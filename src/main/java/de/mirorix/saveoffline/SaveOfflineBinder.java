/*
 * Returned to bound clients, which cast it to reach the running SaveOfflineService directly.
 */
package de.mirorix.saveoffline;

import android.os.Binder;

public class SaveOfflineBinder extends Binder {

	final SaveOfflineService service;

	public SaveOfflineBinder(SaveOfflineService service) {
		this.service = service;
	}

	public SaveOfflineService getService() {
		return this.service;
	}
}
