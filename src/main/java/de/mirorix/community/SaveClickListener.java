/*
 * On the save button, gathers the hash and both password entries from NewPasswordFragment into a
 * new bundle and passes it to the listener's changePassword.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.View;

class SaveClickListener implements View.OnClickListener {
	final NewPasswordFragment	fragment;

	SaveClickListener(final NewPasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		final Bundle outState = new Bundle();
		this.fragment.saveState(outState);
		this.fragment.listener.changePassword(outState);
	}
}
