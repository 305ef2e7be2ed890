/*
 * On the logout button, empties the account form's three password fields and then notifies the
 * listener through onProfileSaved.
 */
package de.mirorix.community;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {
	final MyAccountFragment	fragment;

	LogoutClickListener(final MyAccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		fragment.clearFields();
		fragment.listener.onProfileSaved();
	}
}
