/*
 * Forwards a tap to the welcome fragment listener's requestConfirmation, reading the listener at
 * tap time.
 */
package de.mirorix.community;

import android.view.View;

class WelcomeClickListener implements View.OnClickListener {

	final WelcomeFragment welcomeFragment;

	WelcomeClickListener(final WelcomeFragment welcomeFragment) {
		this.welcomeFragment = welcomeFragment;
	}

	@Override
	public void onClick(final View view) {
		welcomeFragment.listener.requestConfirmation();
	}

}
