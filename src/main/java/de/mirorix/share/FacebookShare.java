package de.mirorix.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import de.mirorix.alpregio.Emsland.R;

public class FacebookShare {

	private static final String[]	PERMISSIONS	= new String[] { "publish_actions" };

	com.b.a.c_2						session;
	FacebookLoginListener			statusCallback;
	private Activity activity;
	Context							context;
	Handler							handler;

	public FacebookShare(final Activity activity) {
		this.context = activity;
		this.activity = activity;

		final String APP_ID = context.getString(R.string.facebook_id);

		session = new com.b.a.c_2(APP_ID);
		statusCallback = new FacebookLoginListener(this);
		if (!com.b.a.m.b(session, context)) {
			com.b.a.m.a(context);
		}

		com.b.a.k.a(statusCallback);

		handler = new Handler();
	}

	final void authorize() {

		// Activities implementing ShareResultCallback get a forwarder so the login result reaches
		// the session.
		if (this.activity instanceof ShareResultCallback) {
			((ShareResultCallback) this.activity).onResult(new ActivityResultForwarder(this));
		}

		// 8004 is the request code that ActivityResultForwarder passes back to the session.
		session.a(activity, PERMISSIONS, 8004, new FacebookShareListener(this));

	}

	final void shareInBackground(final FacebookShareParams params, final boolean onAuthorized) {

		final ProgressDialog progressDialog = ProgressDialog.show(context, "",
				context.getString(R.string._Verarbeite_____), true);
		progressDialog.show();

		// The post runs on a new thread, which receives the progress dialog.
		new Thread(new FacebookPostTask(this, params, onAuthorized, progressDialog)).start();
	}

	final void removeStatusCallback() {
		com.b.a.k.b(statusCallback);
	}

	final void queueAndAuthorize(final FacebookShareParams params) {

		// The params are stored on the login listener before authorization starts.
		statusCallback.setPendingContent(params);

		authorize();
	}

	/**
	 * Shares at once or queues the params and authorizes first.
	 */
	public void share(final FacebookShareParams params){
		if(session.a()){
			shareInBackground(params, true);
		}
		else{
			queueAndAuthorize(params);
		}
	}
}
