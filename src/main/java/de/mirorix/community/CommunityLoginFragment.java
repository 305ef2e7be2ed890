/*
 * Shows the community login form, with email, password and a remember-me switch, and keeps its
 * input in a LoginData object. onCreateView fills the form from saved state or, on first creation,
 * from the fragment arguments. saveState copies the widgets back into loginData and also parcels
 * it under "loginData". The login button and onPause both run saveState before handing loginData
 * to the listener, and the options menu item forwards to onChangePasswordRequested.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.LoginData;
import de.mirorix.framework.InflatedView;

public class CommunityLoginFragment extends BaseCommunityFragment {
	private EditText	emailEdit;
	private EditText	passwordEdit;
	private Switch		keepDataSwitch;
	LoginData			loginData;

	/**
	 * Does nothing until onCreateView has found the widgets. Otherwise it creates loginData on
	 * first use, so loginData is non-null afterwards, and overwrites all three of its values from
	 * the widgets.
	 */
	final void saveState(final Bundle outState) {
		if (this.keepDataSwitch != null) {
			if (this.loginData == null) {
				this.loginData = new LoginData();
			}
			this.loginData.setRememberMe(this.keepDataSwitch.isChecked());
			this.loginData.setUsername(this.emailEdit.getText().toString());
			this.loginData.setPassword(this.passwordEdit.getText().toString());

			outState.putParcelable("loginData", this.loginData);
		}
	}

	private void restoreState(final Bundle savedInstanceState) {
		// A null bundle, such as missing arguments on first creation, yields a blank LoginData. A
		// bundle without the key yields null, and the widgets then keep their layout defaults.
		// This must run after the widgets have been looked up.
		this.loginData = savedInstanceState != null ? savedInstanceState.<LoginData> getParcelable("loginData") : new LoginData();
		if (this.loginData != null) {
			this.keepDataSwitch.setChecked(this.loginData.isRememberMe());
			this.emailEdit.setText(this.loginData.getUsername());
			this.passwordEdit.setText(this.loginData.getPassword());
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.community_login_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		InflatedView inflated = InflatedView.inflateWithInflater(R.layout.community_login_fragment, inflater, container);

		this.emailEdit = inflated.findEditText(R.id.community_login_email_edit);
		this.passwordEdit = inflated.findEditText(R.id.community_login_password_edit);
		this.keepDataSwitch = (Switch) inflated.findView(R.id.community_login_keepdata_switch);

		// Saved state is preferred over the arguments, so input typed before a recreation survives
		// it.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else {
			restoreState(getArguments());
		}

		final Button loginButton = (Button) inflated.findView(R.id.community_login_login_button);

		loginButton.setOnClickListener(new AutoLoginClickListener(this));

		return inflated.getView();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Only the change-password item is consumed. Any other id returns false so that other
		// handlers can process it.
		boolean retval = false;

		switch (item.getItemId()) {

		case R.id.community_login_menu_password:
			listener.onChangePasswordRequested();
			retval = true;
			break;

		default:
			break;
		}
		return retval;
	}

	@Override
	public void onPause() {
		// copy the current input into the login data and hand it to the listener
		saveState(new Bundle());
		listener.login(this.loginData);
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		saveState(outState);
		super.onSaveInstanceState(outState);
	}

}
