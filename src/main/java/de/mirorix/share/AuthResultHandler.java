/*
 * Turns the token threads' messages into UI results, first dismissing the progress dialog. A what
 * of 1 means failure, and arg1 1 picks the request-token message while any other value picks the
 * access-token one. On success, arg1 1 opens the authorization page at the URL in msg.obj, and any
 * other arg1 tells every listener that the login worked.
 */
package de.mirorix.share;

import android.os.Handler;
import android.os.Message;

import de.mirorix.alpregio.Emsland.R;

class AuthResultHandler extends Handler {

	final TwitterShareManager	manager;

	AuthResultHandler(final TwitterShareManager tw_manager) {
		manager = tw_manager;
	}

	@Override
	public void handleMessage(final Message msg) {

		manager.progressDialog.dismiss();

		if (msg.what == 1) {
			if (msg.arg1 == 1) {
				for (final ShareStatusListener listener : manager.listeners) {
					listener.onError(manager.context.getString(R.string.Anfragetoken_nicht_erhalten));
				}
			} else {
				for (final ShareStatusListener listener : manager.listeners) {
					listener.onError(manager.context
							.getString(R.string.Zugriffstoken_nicht_erhalten));
				}
			}
		} else {
			if (msg.arg1 == 1) {
				manager.openAuthPage((String) msg.obj);
			} else {
				for (final ShareStatusListener listener : manager.listeners) {
					listener.onSuccess(manager.context.getString(R.string.Erfolgreich_eingeloggt));
				}
			}
		}
	}
}
