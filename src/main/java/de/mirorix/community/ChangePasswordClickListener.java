/*
 * On the change-password button, collects the account form's fields into a fresh bundle through
 * MyAccountFragment.saveState and hands that bundle to the listener's onProfileDataReady.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.View;

class ChangePasswordClickListener implements View.OnClickListener {
	final MyAccountFragment	fragment;

	ChangePasswordClickListener(final MyAccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		final Bundle outState = new Bundle();
		// If the fragment's views do not exist yet, saveState adds nothing and an empty bundle is
		// passed on.
		this.fragment.saveState(outState);
		this.fragment.listener.onProfileDataReady(outState);
	}
}
