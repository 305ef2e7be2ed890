/*
 * After the background image is deleted on the server, clears the background id in the cached
 * profile when one is cached. Every response is then forwarded to the task.
 */
package de.mirorix.community;

import de.mirorix.api.ApiResponse;
import de.mirorix.api.TaskResultCallback;

class RemoveCachedBackgroundCallback implements TaskResultCallback<ApiResponse> {

	final CommunityApiTask task;

	RemoveCachedBackgroundCallback(CommunityApiTask task) {
		this.task = task;
	}

	@Override
	public void onResult(ApiResponse response) {
		if (response.isSuccess()) {
			task.profileCache.removeCachedBackgroundImage();
		}
		task.handleResponse(response);
	}
}
