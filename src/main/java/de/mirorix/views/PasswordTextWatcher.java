package de.mirorix.views;

import android.text.Editable;
import android.text.TextWatcher;

/** Updates the strength meter of a PasswordView whenever its first field changes. */
class PasswordTextWatcher implements TextWatcher {

	final PasswordView view;

	PasswordTextWatcher(PasswordView view) {
		this.view = view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		view.updateSafety();
	}
}
