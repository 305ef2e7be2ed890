/*
 * Handles the login button by copying the typed email, password and remember-me state into the
 * fragment's loginData through saveState, then passing that object to the listener's autoLogin.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.View;

class AutoLoginClickListener implements View.OnClickListener {

	final CommunityLoginFragment	fragment;

	AutoLoginClickListener(final CommunityLoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		// The bundle only receives saveState's output and is then dropped; the call is made for
		// its effect of filling loginData.
		final Bundle outState = new Bundle();
		this.fragment.saveState(outState);
		this.fragment.listener.autoLogin(this.fragment.loginData);
	}
}
