/*
 * After a profile save, a response with valid JSON is parsed as the updated user, cached and saved
 * to the community preferences. The response is forwarded either way.
 */
package de.mirorix.community;

import de.mirorix.api.ApiResponse;
import de.mirorix.api.TaskResultCallback;

class SaveProfileTaskCallback implements TaskResultCallback<ApiResponse> {
	
	final CommunityApiTask task;

	SaveProfileTaskCallback(CommunityApiTask task) {
		this.task = task;
	}
	
	@Override
	public void onResult(ApiResponse response) {
		if (response.hasValidJson()) {
			task.profileCache.cacheProfileResponse(response);
		}
		task.handleResponse(response);
	}

}
