package de.mirorix.share;

/**
 * The token pair of the Twitter OAuth dance. It holds the request token after
 * TwitterOAuth.getAuthorizationUrl and the access token after TwitterOAuth.fetchAccessToken.
 */
class TwitterOAuthToken {

	private String	token;
	private String	tokenSecret;

	final void set(final String token, final String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
