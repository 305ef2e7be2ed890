package de.mirorix.framework;

/**
 * Callback function for {@link CallbackProgressTask}.
 * 
 */
public interface ResultCallback<TData> {
	/**
	 * Called when the asynchronous request completes with a result.
	 * 
	 * @param result
	 *            the result returned during the asynchronous request
	 */
	void onResult(TData result);

	/**
	 * Called when the asynchronous request completes without a result.
	 */
	void onNoResult();
}
