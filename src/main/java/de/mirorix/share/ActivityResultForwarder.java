/*
 * Passes an activity result on to the Facebook session's authorize callback with request code
 * 8004, the code FacebookShare.authorize uses.
 */
package de.mirorix.share;

import android.content.Intent;

class ActivityResultForwarder implements ActivityResultListener {

	final FacebookShare manager;

	ActivityResultForwarder(final FacebookShare fb_manager) {
		this.manager = fb_manager;
	}

	@Override
	public void onActivityResult(final int resultCode, final Intent data) {
		manager.session.authorizeCallback(8004, resultCode, data);
	}

}
