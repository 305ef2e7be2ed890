/*
 * After a profile load, a response with valid JSON is parsed into the profile cache; every
 * response is then forwarded to the task.
 */
package de.mirorix.community;

import de.mirorix.api.ApiResponse;
import de.mirorix.api.TaskResultCallback;

class CacheProfileCallback implements TaskResultCallback<ApiResponse> {

	final CommunityApiTask task;

	CacheProfileCallback(CommunityApiTask task) {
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
