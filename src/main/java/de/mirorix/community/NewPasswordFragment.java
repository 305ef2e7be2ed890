/*
 * Shows a new-password form and carries a hash string along with the two password entries. Saved
 * state or, on first creation, the arguments supply the hash and passwords under fixed keys.
 * saveState writes the same keys, so the bundle that SaveClickListener passes to changePassword
 * has the layout that restoreState reads.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.views.PasswordView;

public class NewPasswordFragment extends BaseCommunityFragment {
	private PasswordView	passwordView;
	private String		hash;

	/**
	 * Does nothing before the password view exists. Otherwise the hash is passed on unchanged from
	 * what restoreState read.
	 */
	final void saveState(final Bundle outState) {
		if (this.passwordView != null) {
			outState.putString("hash", this.hash);
			outState.putString("password", this.passwordView.getPassword());
			outState.putString("passwordRepeated", this.passwordView.getPasswordRepeated());
		}
	}

	private void restoreState(final Bundle savedInstanceState) {
		this.hash = savedInstanceState.getString("hash");
		this.passwordView.setPassword(savedInstanceState.getString("password"));
		this.passwordView.setPasswordRepeated(savedInstanceState.getString("passwordRepeated"));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View contentView = inflater.inflate(R.layout.community_newpassword_fragment, container, false);

		this.passwordView = (PasswordView) contentView.findViewById(R.id.community_newpassword_password_view);

		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else if (getArguments() != null) {
			restoreState(getArguments());
		}

		final Button saveButton = (Button) contentView.findViewById(R.id.community_newpassword_save_button);
		saveButton.setOnClickListener(new SaveClickListener(this));

		return contentView;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		saveState(outState);
		super.onSaveInstanceState(outState);
	}

}
