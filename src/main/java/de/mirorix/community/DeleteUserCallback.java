/*
 * Handles the result of a delete by key. On success it removes the cached object for that key
 * asynchronously, and forwards the response only after that completes. Failures are forwarded at
 * once.
 */
package de.mirorix.community;

import de.mirorix.api.ApiResponse;
import de.mirorix.api.TaskResultCallback;

class DeleteUserCallback implements TaskResultCallback<ApiResponse> {

	final CommunityApiTask task;
	final String key;

	DeleteUserCallback(CommunityApiTask task, String key) {
		this.task = task;
		this.key = key;
	}
	
	@Override
	public void onResult(ApiResponse response) {
		if (response.isSuccess()) {
			// clean the cache for the deleted object, then forward the response
			com.drasator.common.AsyncRunner.runAsyncThen(new DeleteCachedUserRunnable(this), new DeleteUserResponseCallback(this, response));
		} else {
			task.handleResponse(response);
		}
		
	}

}
