package de.mirorix.community;

import de.mirorix.api.ApiCache;
import de.mirorix.application.MyApplication;

class RefreshUserCacheRunnable implements Runnable {

	final LoadUserCallback callback;
	
	RefreshUserCacheRunnable(LoadUserCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// Removes the cached condition stored under the key given to deleteCondition.
		ApiCache.getInstance(MyApplication.getAppContext()).deleteCondition(this.callback.key);
	}

}
