package de.mirorix.share;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * OAuth 1.0a provider for Twitter, built on twitter4j's OAuth support. Both calls block on the
 * network and write the token they obtain into the given TwitterOAuthToken.
 */
class TwitterOAuth {

	private final String	consumerKey;
	private final String	consumerSecret;

	TwitterOAuth(final String consumerKey, final String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	private Twitter newClient() {
		final Twitter client = new TwitterFactory().getInstance();
		client.setOAuthConsumer(consumerKey, consumerSecret);
		return client;
	}

	/**
	 * Fetches a request token for the callback URL, keeps it in token and returns the URL of the
	 * login page.
	 */
	public String getAuthorizationUrl(final TwitterOAuthToken token, final String callbackUrl) throws TwitterException {
		final RequestToken requestToken = newClient().getOAuthRequestToken(callbackUrl);
		token.set(requestToken.getToken(), requestToken.getTokenSecret());
		return requestToken.getAuthorizationURL();
	}

	/**
	 * Exchanges the request token held in token and the verifier from the callback URL for the
	 * access token, which then replaces the request token in token.
	 */
	public void fetchAccessToken(final TwitterOAuthToken token, final String verifier) throws TwitterException {
		final AccessToken accessToken = newClient().getOAuthAccessToken(new RequestToken(token.getToken(), token.getTokenSecret()),
				verifier);
		token.set(accessToken.getToken(), accessToken.getTokenSecret());
	}
}
