/*
 * Shows each success or error message from the Twitter flow as a short toast in the manager's
 * context; both methods behave the same.
 */
package de.mirorix.share;

import android.widget.Toast;

class ToastMessenger implements ShareStatusListener {

	final TwitterShareManager	manager;

	ToastMessenger(final TwitterShareManager share_manager) {
		manager = share_manager;
	}

	@Override
	public void onSuccess(final String pMessage) {
		Toast.makeText(manager.context, pMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(final String pMessage) {
		Toast.makeText(manager.context, pMessage, Toast.LENGTH_SHORT).show();
	}
}
