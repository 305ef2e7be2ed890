package de.mirorix.community;

import de.mirorix.api.ApiResponse;

/**
 * Keeps the response because a() takes no argument, then forwards it to the task.
 */
class DeleteUserResponseCallback implements com.d.a.f {

	final DeleteUserCallback callback;
	final ApiResponse response;
	
	DeleteUserResponseCallback(DeleteUserCallback callback, ApiResponse response) {
		this.callback = callback;
		this.response = response;
	}
	
	@Override
	public void a() {
		callback.task.handleResponse(response);
	}

}
