/*
 * Shows the registration form and keeps its input across recreation and pauses. onCreateView binds
 * the name, email, password and subscribe views. It fills them from the saved state or, on first
 * creation, from the fragment arguments, then attaches RegisterSubmitClickListener. saveState
 * writes and restoreState reads the same bundle keys, and onPause hands that bundle to the
 * listener, so renaming a key must touch all of them.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;
import de.mirorix.views.PasswordView;

public class RegisterFragment extends BaseCommunityFragment {

	private EditText firstNameEdit;
	private EditText lastNameEdit;
	private EditText emailEdit;
	private PasswordView passwordView;
	private CheckBox subscribeCheckBox;

	/**
	 * Does nothing before onCreateView has bound the views, so callers then get an empty bundle.
	 * It is package-private so RegisterSubmitClickListener can build the register request from the same
	 * keys.
	 */
	final void saveState(final Bundle outState) {
		if (firstNameEdit != null) {
			outState.putString("firstname", firstNameEdit.getText().toString());
			outState.putString("lastname", lastNameEdit.getText().toString());
			outState.putString("email", emailEdit.getText().toString());
			outState.putString("password", passwordView.getPassword());
			outState.putString("passwordRepeated", passwordView.getPasswordRepeated());
			outState.putBoolean("subscribe", subscribeCheckBox.isChecked());
		}
	}

	/**
	 * Needs the views bound and a non-null bundle. A missing boolean key gives false, so the
	 * subscribe box then starts unchecked.
	 */
	private void restoreState(final Bundle savedInstanceState) {
		this.firstNameEdit.setText(savedInstanceState.getString("firstname"));
		this.lastNameEdit.setText(savedInstanceState.getString("lastname"));
		this.emailEdit.setText(savedInstanceState.getString("email"));
		this.passwordView.setPassword(savedInstanceState.getString("password"));
		this.passwordView.setPasswordRepeated(savedInstanceState.getString("passwordRepeated"));
		this.subscribeCheckBox.setChecked(savedInstanceState.getBoolean("subscribe"));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final InflatedView inflatedView = InflatedView.inflateWithInflater(R.layout.community_register_fragment, inflater,
				container);
		this.firstNameEdit = inflatedView.findEditText(R.id.community_register_firstname_edit);
		this.lastNameEdit = inflatedView.findEditText(R.id.community_register_lastname_edit);
		this.emailEdit = inflatedView.findEditText(R.id.community_register_email_edit);
		this.passwordView = (PasswordView) inflatedView.findView(R.id.community_register_password_view);
		this.subscribeCheckBox = (CheckBox) inflatedView.findView(R.id.community_register_subscribe_checkbox);
		// Saved state wins over arguments, so the arguments prefill the form only when the
		// fragment is first created.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else {
			restoreState(getArguments());
		}
		final Button button = (Button) inflatedView.findView(R.id.community_register_register_button);
		button.setOnClickListener(new RegisterSubmitClickListener(this));
		final TextView descriptionView = (TextView) inflatedView.findView(R.id.community_register_subscribe_description);
		// Indents the description by the checkbox's left compound padding so it lines up with the
		// checkbox label.
		descriptionView.setPadding(subscribeCheckBox.getCompoundPaddingLeft(), 0, 0, 0);
		return inflatedView.getView();
	}

	@Override
	public void onPause() {
		// Hands the current input to the listener on every pause, not only when the system saves
		// state. The bundle stays empty if the views were never bound.
		final Bundle savedInstanceState = new Bundle();
		saveState(savedInstanceState);
		listener.storeRegisterData(savedInstanceState);
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		saveState(outState);
		super.onSaveInstanceState(outState);
	}


}
