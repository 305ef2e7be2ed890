package de.mirorix.share;

/**
 * A listener interface for receiving status updates of the Twitter
 * authentication and sharing.
 */
public interface ShareStatusListener {
	/**
	 * @param callback
	 *            The callback URL given by twitter as a string containing
	 *            request and verification tokens. If this has not happened yet,
	 *            the callback will contain a user-readable success message
	 */
	void onSuccess(String callback);

	/**
	 * @param message
	 *            A message with an explanation of what went wrong
	 */
	void onError(String message);
}
