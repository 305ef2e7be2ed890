package de.mirorix.sync;

/**
 * Callback listener for boolean result.
 */
public interface BooleanCallback {

	/**
	 * Triggered when callback result was received.
	 *
	 * @param success success
	 */
	void onResult(boolean success);
}
