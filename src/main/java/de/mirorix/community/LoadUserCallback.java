/*
 * After a condition is deleted by key, a success removes the cached condition asynchronously, and
 * the response is forwarded once that completes. A failed response goes to the task immediately.
 */
package de.mirorix.community;

import de.mirorix.api.ApiResponse;
import de.mirorix.api.TaskResultCallback;

class LoadUserCallback implements TaskResultCallback<ApiResponse> {
	final CommunityApiTask task;
	final String key;
	
	LoadUserCallback(CommunityApiTask task, String key) {
		this.task = task;
		this.key = key;
	}
	
	@Override
	public void onResult(ApiResponse result) {
		if (result.isSuccess()) {
			com.drasator.common.AsyncRunner.runAsyncThen(new RefreshUserCacheRunnable(this), new LoadUserResponseCallback(this, result));
		} else {
			task.handleResponse(result);
		}
	}
}
