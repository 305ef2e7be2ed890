package de.mirorix.community;

import de.mirorix.api.ApiResponse;

/**
 * Keeps the response because onComplete() takes no argument, then forwards it to the task.
 */
class DeleteUserResponseCallback implements com.drasator.common.TaskCallback {

	final DeleteUserCallback callback;
	final ApiResponse response;
	
	DeleteUserResponseCallback(DeleteUserCallback callback, ApiResponse response) {
		this.callback = callback;
		this.response = response;
	}
	
	@Override
	public void onComplete() {
		callback.task.handleResponse(response);
	}

}
