/*
 * Copies the typed email into the fragment's login data before the request, so the current text is
 * used; without a listener nothing is sent.
 */
package de.mirorix.community;

import android.view.View;

class RequestPasswordClickListener implements View.OnClickListener {

	final RequestPasswordFragment requestFragment;

	RequestPasswordClickListener(final RequestPasswordFragment requestFragment) {
		this.requestFragment = requestFragment;
	}

	@Override
	public void onClick(final View v) {
		requestFragment.updateLoginDataEmail();
		if (requestFragment.listener != null)
			requestFragment.listener.requestNewPassword(requestFragment.loginData.getUsername());
	}

}
