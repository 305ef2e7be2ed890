package de.mirorix.share;

import android.content.Context;

import twitter4j.auth.AccessToken;

/**
 * This is a helper class that stores and retrieves the authentication token
 * from a shared preferences file.
 */
public class TwitterPreferences extends com.drasator.common.BasePrefs {

	/**
	 * 
	 * @param context
	 *            The application context that can be used to obtain a shared
	 *            preferences file
	 */
	public TwitterPreferences(final Context context) {
		// All values are kept in the preferences file of this name.
		super(context, "Twitter_Preferences");
	}

	/**
	 * saves the access token for the current user to the shared preferences
	 * file
	 * 
	 * @param token
	 *            the token
	 * @param userName
	 *            a user name
	 */
	public void saveToken(final AccessToken token, final String userName) {
		// Key, secret and user name are written in one chain; loadToken needs both key and secret.
		getPrefs().edit().putString("auth_key", token.getToken()).putString("auth_secret_key", token.getTokenSecret())
				.putString("user_name", userName).commit();
	}

	/**
	 * Returns the currently saved access token, or null
	 * 
	 * @return Can be null
	 */
	public AccessToken loadToken() {
		final String auth_key = getString("auth_key", (String) null);
		final String auth_secret_key = getString("auth_secret_key", (String) null);

		// A token is returned only if both key and secret were saved; otherwise null.
		if ((auth_key == null) || (auth_secret_key == null)) {
			return null;
		}
		return new AccessToken(auth_key, auth_secret_key);
	}
}
