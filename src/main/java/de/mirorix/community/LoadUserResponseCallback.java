package de.mirorix.community;

import de.mirorix.api.ApiResponse;

/**
 * Keeps the response because onComplete() takes no argument, then forwards it to the task.
 */
class LoadUserResponseCallback implements com.drasator.common.TaskCallback {

	final LoadUserCallback callback;
	final ApiResponse response;
	
	LoadUserResponseCallback(LoadUserCallback callback, ApiResponse response) {
		this.callback = callback;
		this.response = response;
	}
	
	@Override
	public void onComplete() {
		callback.task.handleResponse(this.response);
	}

}
