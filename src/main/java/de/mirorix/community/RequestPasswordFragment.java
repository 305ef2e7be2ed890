/*
 * Shows an email field for requesting a new password. The entry is kept in a LoginData that
 * survives recreation as a parcelable. RequestPasswordClickListener reads loginData to send the
 * request.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.LoginData;
import de.mirorix.framework.InflatedView;

public class RequestPasswordFragment extends BaseCommunityFragment {

	private EditText emailEdit;
	/**
	 * Package-private so the click listener can read the username.
	 */
	LoginData loginData;

	final void updateLoginDataEmail() {
		if (emailEdit != null)
			loginData.setUsername(emailEdit.getText().toString());
	}

	private void loadLoginData(final Bundle savedInstanceState) {
		// Without a bundle, a new empty LoginData is used. A bundle lacking the loginData key
		// yields null, and the email field is then left as it is.
		loginData = savedInstanceState != null ? (LoginData) savedInstanceState.getParcelable("loginData")
				: new LoginData();
		if (loginData != null)
			emailEdit.setText(loginData.getUsername());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final InflatedView inflatedView = InflatedView.inflateWithInflater(R.layout.community_requestnewpassword_fragment,
				inflater, container);
		this.emailEdit = inflatedView.findEditText(R.id.community_requestnewpassword_email_edit);
		if (savedInstanceState != null) {
			loadLoginData(savedInstanceState);
		} else {
			loadLoginData(getArguments());
		}
		final Button requestButton = (Button) inflatedView.findView(R.id.community_requestnewpassword_request_button);
		requestButton.setOnClickListener(new RequestPasswordClickListener(this));
		return inflatedView.getView();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Saves only once the view exists, first copying the current email text into loginData.
		if (emailEdit != null) {
			updateLoginDataEmail();
			outState.putParcelable("loginData", loginData);
		}
		super.onSaveInstanceState(outState);
	}

}
