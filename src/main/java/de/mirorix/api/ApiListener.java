package de.mirorix.api;

/**
 * This listener notifies the activity when a server request was answered. This is the replacement
 * of a ResultListener.
 * 
 */
public interface ApiListener {

	/**
	 * This method will be called when a server request was successful.
	 */
	public void onSuccess();

	/**
	 * This method will be called when a server request is not successful.
	 */
	public void onFailure(ApiResult status);

}
