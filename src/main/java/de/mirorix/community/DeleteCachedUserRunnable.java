package de.mirorix.community;

import de.mirorix.api.ApiCache;
import de.mirorix.application.MyApplication;

class DeleteCachedUserRunnable implements Runnable {

	final DeleteUserCallback callback;
	
	DeleteCachedUserRunnable(DeleteUserCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// Drops the cached object stored under the key given to deleteTour.
		ApiCache.getInstance(MyApplication.getAppContext()).deleteCachedPoi(callback.key);
	}

}
