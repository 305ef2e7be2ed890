/*
 * Listens to the Twitter auth dialog. A success hands the callback URL to the manager's
 * handleAuthSuccess, and any error, whatever its code, sends a fixed authorization-page message to
 * every manager listener.
 */
package de.mirorix.share;

import de.mirorix.alpregio.Emsland.R;

class AuthErrorListener implements ShareStatusListener {

	final TwitterShareManager	manager;

	AuthErrorListener(final TwitterShareManager tw_manager) {
		manager = tw_manager;
	}

	@Override
	public void onSuccess(final String callback) {

		manager.handleAuthSuccess(callback);
	}

	@Override
	public void onError(final String code) {

		for (final ShareStatusListener listener : manager.listeners) {
			listener.onError(manager.context
					.getString(R.string.Seite_zur_Autorisierung_konnte_nicht_geoeffnet_werden));
		}
	}
}
