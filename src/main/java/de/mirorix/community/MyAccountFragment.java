/*
 * Shows the account screen: the old password, a new password with its repetition, and a
 * subscription switch, plus change-password and logout buttons. The hosting context must implement
 * ProfileEditListener. The reference is taken in onAttach, dropped in onDetach, and used by the
 * button and switch listeners. The switch's starting value comes from the "subscribe" argument.
 * Its change listener is attached only in onResume, so that starting value and later setSubscribed
 * calls are not reported as changes. saveState writes the form under fixed keys, both for instance
 * state and for the change-password request.
 */
package de.mirorix.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;
import de.mirorix.views.PasswordView;

public class MyAccountFragment extends Fragment {
	private EditText	oldPasswordEdit;
	private PasswordView	passwordView;
	private Switch		subscribeSwitch;
	ProfileEditListener	listener;

	/**
	 * Skipped before onCreateView has run, which leaves outState untouched. The keys oldPassword,
	 * password, passwordRepeated and subscribe are also what the listener receives for a password
	 * change.
	 */
	void saveState(final Bundle outState) {
		if (this.oldPasswordEdit != null) {
			outState.putString("oldPassword", this.oldPasswordEdit.getText().toString());
			outState.putString("password", this.passwordView.getPassword());
			outState.putString("passwordRepeated", this.passwordView.getPasswordRepeated());
			outState.putBoolean("subscribe", this.subscribeSwitch.isChecked());
		}
	}

	private CompoundButton.OnCheckedChangeListener createCheckedListener() {
		return new SubscribeCheckedListener(this);
	}

	/**
	 * Clears only the password inputs; the subscription switch keeps its state. It needs the views
	 * created in onCreateView.
	 */
	public void clearFields() {
		this.oldPasswordEdit.setText("");
		this.passwordView.setPassword("");
		this.passwordView.setPasswordRepeated("");
	}

	public void setSubscribed(final boolean subscribe) {
		if (this.subscribeSwitch != null) {
			// detach the listener so that setting the state does not report a change
			this.subscribeSwitch.setOnCheckedChangeListener(null);
			this.subscribeSwitch.setChecked(subscribe);
			this.subscribeSwitch.setOnCheckedChangeListener(createCheckedListener());
		}
	}

	@Override
	public void onAttach(final Context activity) {
		super.onAttach(activity);

		try {
			// A host that does not implement the interface fails here at attach time, with a
			// message naming the host, rather than later on the first click.
			this.listener = (ProfileEditListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ICommunityProfileActionListener");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		InflatedView inflated = InflatedView.inflateWithInflater(R.layout.community_myaccount_fragment, inflater, container);

		this.oldPasswordEdit = inflated.findEditText(R.id.community_account_old_password_edit);
		this.passwordView = (PasswordView) inflated.findView(R.id.community_account_password_view);
		this.subscribeSwitch = (Switch) inflated.findView(R.id.community_account_subscribe_switch);
		// getArguments must be non-null at this point. No change listener is attached yet, so
		// setting the value here reports nothing.
		this.subscribeSwitch.setChecked(getArguments().getBoolean("subscribe"));

		final Button changePasswordButton = (Button) inflated.findView(R.id.community_account_change_password_button);
		changePasswordButton.setOnClickListener(new ChangePasswordClickListener(this));

		final Button logoutButton = (Button) inflated.findView(R.id.community_account_logout_button);
		logoutButton.setOnClickListener(new LogoutClickListener(this));

		return inflated.getView();
	}

	@Override
	public void onDetach() {
		this.listener = null;
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Attaching here rather than in onCreateView keeps the initial and restored switch values
		// from being reported to the listener.
		this.subscribeSwitch.setOnCheckedChangeListener(createCheckedListener());

	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		saveState(outState);
		super.onSaveInstanceState(outState);
	}

}
