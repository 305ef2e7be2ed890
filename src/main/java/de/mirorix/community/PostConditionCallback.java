/*
 * After a condition is posted, a successful response drops the cached object the condition relates
 * to, if it has one. Success or not, the response is then forwarded to the task.
 */
package de.mirorix.community;

import de.mirorix.api.ApiCache;
import de.mirorix.api.ApiResponse;
import de.mirorix.api.TaskResultCallback;
import de.mirorix.application.MyApplication;

class PostConditionCallback implements TaskResultCallback<ApiResponse> {

	final CommunityApiTask task;
	final Condition condition;

	PostConditionCallback(CommunityApiTask task, Condition condition) {
		this.task = task;
		this.condition = condition;
	}

	@Override
	public void onResult(ApiResponse response) {
		if (response.isSuccess()) {
			if (condition.hasRelatedObject()) {
				ApiCache.getInstance(MyApplication.getAppContext()).deleteCachedPoi(condition.getRelatedObject());
			}
		}
		task.handleResponse(response);
	}

}
