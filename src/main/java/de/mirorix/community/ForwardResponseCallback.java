/*
 * Callback with no side effects: it passes every response straight to the task's handleResponse,
 * for actions that need no cache work.
 */
package de.mirorix.community;

import de.mirorix.api.ApiResponse;
import de.mirorix.api.TaskResultCallback;

class ForwardResponseCallback implements TaskResultCallback<ApiResponse> {
	final CommunityApiTask task;

	ForwardResponseCallback(CommunityApiTask task) {
		this.task = task;
	}

	@Override
	public void onResult(ApiResponse response) {
		task.handleResponse(response);
	}

}
