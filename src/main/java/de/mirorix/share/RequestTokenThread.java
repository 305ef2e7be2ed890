package de.mirorix.share;

import de.mirorix.util.DebugLog;

/**
 * Determines the request token in a background thread and reports the
 * authorization URL to the handler.
 */
class RequestTokenThread extends Thread {

	final TwitterShareManager	manager;

	RequestTokenThread(final TwitterShareManager tw_manager) {
		manager = tw_manager;
	}

	@Override
	public void run() {
		// Stays 1 (failure) unless the authorization URL is obtained, then becomes 0.
		int statusCode = 1;
		String authorizationUrl = "";

		try {
			authorizationUrl = manager.oAuth.getAuthorizationUrl(manager.requestToken,
					"twitterapp://connect");
			statusCode = 0;
			DebugLog.debug(getClass(), "Request token url " + authorizationUrl);
		} catch (final Exception e) {
			DebugLog.debug(getClass(), "Failed to get request token");
			e.printStackTrace();
		}

		// arg1 1 tells AuthResultHandler this result comes from the request-token step; obj
		// carries the URL to open.
		manager.handler.sendMessage(manager.handler.obtainMessage(statusCode, 1, 0,
				authorizationUrl));
	}
}
