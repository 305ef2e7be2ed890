/*
 * After the profile image is deleted on the server, clears the image id in the cached profile if
 * present. Every response is then forwarded to the task.
 */
package de.mirorix.community;

import de.mirorix.api.ApiResponse;
import de.mirorix.api.TaskResultCallback;

class RemoveCachedImageCallback implements TaskResultCallback<ApiResponse> {

	final CommunityApiTask task;

	RemoveCachedImageCallback(CommunityApiTask task) {
		this.task = task;
	}

	@Override
	public void onResult(ApiResponse response) {
		if (response.isSuccess()) {
			task.profileCache.removeCachedProfileImage();
		}
		task.handleResponse(response);
	}
}
