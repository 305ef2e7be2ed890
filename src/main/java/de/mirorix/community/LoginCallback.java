package de.mirorix.community;

import de.mirorix.api.ApiResponse;
import de.mirorix.api.TaskResultCallback;
import de.mirorix.application.Services;
import de.mirorix.sync.SyncManager;

class LoginCallback implements TaskResultCallback<ApiResponse> {
	
	final String username;
	final CommunityApiTask task;
	
	LoginCallback(CommunityApiTask task, String username) {
		this.task = task;
		this.username = username;		
	}

	@Override
	public void onResult(ApiResponse response) {
		// The login is stored before sync is enabled and run. Without valid JSON nothing is
		// stored, but the response is still forwarded.
		if (response.hasValidJson()) {
			// save login data on success
			Services.getCommunityPreferences().saveLogin(username, response.getJson());
			
			// now enable the synchronizer
			SyncManager.enableSync();

			// sync all items
			SyncManager.syncAll();
			
			// load the profile into the cache in the background
			com.drasator.common.AsyncRunner.runBackground(new ReloadProfileRunnable(this));
		}
		
		task.handleResponse(response);
	}

}
