package de.mirorix.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.DetailedTourOrPoi;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Shares a tour or POI on Twitter. Without a stored access token it first runs the OAuth login:
 * RequestTokenThread gets the login page, TwitterAuthDialog shows it until Twitter calls back
 * "twitterapp://connect", AccessTokenThread exchanges the verifier for the access token, which
 * TwitterPreferences keeps. The results arrive in AuthResultHandler on the UI thread.
 */
public class TwitterShareManager {

	final Context							context;
	final List<ShareStatusListener>			listeners	= new ArrayList<ShareStatusListener>();
	final AuthResultHandler					handler;
	ProgressDialog							progressDialog;
	final TwitterOAuth						oAuth;
	final TwitterOAuthToken					requestToken;
	AccessToken								accessToken;
	Twitter									twitter;
	final TwitterPreferences				preferences;
	private final String					consumerKey;
	private final String					consumerSecret;

	public TwitterShareManager(final Activity activity) {
		context = activity;
		consumerKey = activity.getString(R.string.twitter_consumer_key);
		consumerSecret = activity.getString(R.string.twitter_secret_key);
		handler = new AuthResultHandler(this);
		oAuth = new TwitterOAuth(consumerKey, consumerSecret);
		requestToken = new TwitterOAuthToken();
		preferences = new TwitterPreferences(activity);
		accessToken = preferences.loadToken();
		// every status message is shown as a toast
		listeners.add(new ToastMessenger(this));
	}

	/**
	 * Posts at once with a stored token; otherwise logs in first and posts after a successful
	 * login.
	 */
	public void share(final DetailedTourOrPoi poi) {
		if (accessToken != null) {
			configureTwitter();
			sharePoi(poi);
		} else {
			listeners.add(new TwitterAuthShareListener(this, poi));
			showProgress();
			new RequestTokenThread(this).start();
		}
	}

	/**
	 * Posts title, share URL and image on a worker thread.
	 */
	final void sharePoi(final DetailedTourOrPoi poi) {
		showProgress();
		new Thread(new ShareToTwitterTask(this, poi, progressDialog)).start();
	}

	/**
	 * Called with the callback URL once the user has allowed access; it carries the verifier.
	 */
	final void handleAuthSuccess(final String callbackUrl) {
		final String verifier = Uri.parse(callbackUrl).getQueryParameter("oauth_verifier");
		showProgress();
		new AccessTokenThread(this, verifier).start();
	}

	/**
	 * Shows Twitter's login page; AuthErrorListener receives its outcome.
	 */
	final void openAuthPage(final String authUrl) {
		new TwitterAuthDialog(context, authUrl, new AuthErrorListener(this)).show();
	}

	/**
	 * Builds the Twitter client for the current access token.
	 */
	final void configureTwitter() {
		final ConfigurationBuilder configuration = new ConfigurationBuilder();
		configuration.setOAuthConsumerKey(consumerKey);
		configuration.setOAuthConsumerSecret(consumerSecret);
		configuration.setOAuthAccessToken(accessToken.getToken());
		configuration.setOAuthAccessTokenSecret(accessToken.getTokenSecret());
		twitter = new TwitterFactory(configuration.build()).getInstance();
	}

	private void showProgress() {
		progressDialog = ProgressDialog.show(context, "", context.getString(R.string._Verarbeite_____), true);
	}
}
