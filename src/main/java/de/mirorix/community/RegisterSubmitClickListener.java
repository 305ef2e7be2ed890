/*
 * On each click, the register form's input is written into a new Bundle through saveState, then
 * handed to the fragment listener's register request.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.View;

class RegisterSubmitClickListener implements View.OnClickListener {

	final RegisterFragment registerFragment;

	RegisterSubmitClickListener(final RegisterFragment registerFragment) {
		this.registerFragment = registerFragment;
	}

	@Override
	public void onClick(final View v) {
		final Bundle outState = new Bundle();
		registerFragment.saveState(outState);
		registerFragment.listener.register(outState);
	}

}
