/*
 * Runs the second step of the Twitter OAuth login on a background thread: it fetches the access
 * token with the verifier, builds an AccessToken from the request token's token and secret,
 * configures the client, verifies the user and saves the token with the user's name. The handler
 * always receives what 0 on success or 1 on failure, with arg1 2.
 */
package de.mirorix.share;

import de.mirorix.util.DebugLog;

import twitter4j.User;
import twitter4j.auth.AccessToken;

/**
 * Determines the access token in a background thread, verifies the
 * credentials and reports the result to the handler.
 */
class AccessTokenThread extends Thread {

	final TwitterShareManager	manager;
	final String				verifier;

	AccessTokenThread(final TwitterShareManager tw_manager, final String verifier) {
		manager = tw_manager;
		this.verifier = verifier;
	}

	@Override
	public void run() {
		// Starts as failure, and only the last line of the try block sets 0, so an exception in
		// any step reports failure.
		int statusCode = 1;

		try {
			manager.oAuth.fetchAccessToken(manager.requestToken, verifier);
			manager.accessToken = new AccessToken(manager.requestToken.getToken(),
					manager.requestToken.getTokenSecret());
			manager.configureTwitter();
			final User verifiedUser = manager.twitter.verifyCredentials();
			manager.preferences.saveToken(manager.accessToken, verifiedUser.getName());
			statusCode = 0;
		} catch (final Exception e) {
			DebugLog.debug(getClass(), "Error getting access token");
			e.printStackTrace();
		}

		manager.handler.sendMessage(manager.handler.obtainMessage(statusCode, 2, 0));
	}
}
