/*
 * Shares content to Facebook through the Facebook SDK session. The constructor restores a saved
 * session, clearing the store if that fails, and registers a login listener with SessionEvents.
 * share posts at once when the session is valid; otherwise it stores the params on that listener
 * and starts authorization. Posting runs FacebookPostTask on a new thread while a progress dialog
 * shows, and removeStatusCallback unregisters the listener.
 */
package de.mirorix.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.facebook.android.Facebook;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;

import de.mirorix.alpregio.Emsland.R;

public class FacebookShare {

	private static final String[]	PERMISSIONS	= new String[] { "publish_actions" };

	Facebook						session;
	FacebookLoginListener			statusCallback;
	private Activity activity;
	Context							context;
	Handler							handler;

	public FacebookShare(final Activity activity) {
		this.context = activity;
		this.activity = activity;

		final String APP_ID = context.getString(R.string.facebook_id);

		session = new Facebook(APP_ID);
		statusCallback = new FacebookLoginListener(this);
		if (!SessionStore.restore(session, context)) {
			SessionStore.clear(context);
		}

		SessionEvents.addAuthListener(statusCallback);

		handler = new Handler();
	}

	final void authorize() {

		// An activity that implements ShareResultCallback gets a forwarder, so its activity result
		// reaches session.authorizeCallback with the same request code 8004.
		if (this.activity instanceof ShareResultCallback) {
			((ShareResultCallback) this.activity).onResult(new ActivityResultForwarder(this));
		}

		session.authorize(activity, PERMISSIONS, 8004, new FacebookShareListener(this));

	}

	final void shareInBackground(final FacebookShareParams params, final boolean onAuthorized) {

		final ProgressDialog progressDialog = ProgressDialog.show(context, "",
				context.getString(R.string._Verarbeite_____), true);
		progressDialog.show();

		new Thread(new FacebookPostTask(this, params, onAuthorized, progressDialog)).start();
	}

	final void removeStatusCallback() {
		SessionEvents.removeAuthListener(statusCallback);
	}

	final void queueAndAuthorize(final FacebookShareParams params) {

		statusCallback.setPendingContent(params);

		authorize();
	}

	public void share(final FacebookShareParams params){
		if(session.isSessionValid()){
			shareInBackground(params, true);
		}
		else{
			queueAndAuthorize(params);
		}
	}
}
