package de.mirorix.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import de.mirorix.alpregio.Emsland.R;

/**
 * Stub for account authenticator.
 */
public class StubAccountAuthenticator extends AbstractAccountAuthenticator {
	/**
	 * The handler binds to the looper of the thread that creates the authenticator. The toast
	 * posted from addAccount therefore runs on that thread, not on the caller's binder thread.
	 */
	private final Handler handler = new Handler();
	Context context;

	/**
	 * Instantiates a new stub account authenticator.
	 *
	 * @param context
	 *            the context
	 */
	public StubAccountAuthenticator(final Context context) {
		super(context);
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see android.accounts.AbstractAccountAuthenticator#addAccount
	 * (android.accounts.AccountAuthenticatorResponse, java.lang.String,
	 * java.lang.String, java.lang.String[], android.os.Bundle)
	 */
	@Override
	public Bundle addAccount(
			final AccountAuthenticatorResponse response,
			final String accountType,
			final String authTokenType,
			final String[] requiredFeatures,
			final Bundle options) {
		// Manual account creation is always refused. The bundle carries an error code and a
		// localized message, and a toast is posted for the user.
		final Bundle result = new Bundle();
		result.putInt(AccountManager.KEY_ERROR_CODE, 1);
		result.putString(
				AccountManager.KEY_ERROR_MESSAGE,
				context.getString(R.string.Das_manuelle_Erstellen_eines_Kontos_wird_aktuell_nicht_unterstuetzt_));
		handler.post(new UnsupportedAccountToast(this));
		return result;
	}

	/* (non-Javadoc)
	 * @see android.accounts.AbstractAccountAuthenticator
	 * #confirmCredentials(android.accounts
	 * .AccountAuthenticatorResponse, android.accounts.Account,
	 * android.os.Bundle)
	 */
	@Override
	public Bundle confirmCredentials(
			final AccountAuthenticatorResponse response,
			final Account account,
			final Bundle options) {
		// This class does not do anything so this is a no-op
		return null;
	}

	@Override
	public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
		// Apart from addAccount and confirmCredentials, which returns null, every operation of
		// this stub throws.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see android.accounts.AbstractAccountAuthenticator
	 * #getAuthToken(android.accounts
	 * .AccountAuthenticatorResponse, android.accounts.Account,
	 * java.lang.String, android.os.Bundle)
	 */
	@Override
	public Bundle getAuthToken(
			final AccountAuthenticatorResponse response,
			final Account account,
			final String authTokenType,
			final Bundle options) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see android.accounts.AbstractAccountAuthenticator#getAuthTokenLabel
	 * (java.lang.String)
	 */
	@Override
	public String getAuthTokenLabel(final String authTokenType) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see android.accounts.AbstractAccountAuthenticator#hasFeatures
	 * (android.accounts.AccountAuthenticatorResponse, android.accounts.Account,
	 * java.lang.String[])
	 */
	@Override
	public Bundle hasFeatures(
			final AccountAuthenticatorResponse response,
			final Account account,
			final String[] features) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see android.accounts.AbstractAccountAuthenticator
	 * #updateCredentials(android.accounts
	 * .AccountAuthenticatorResponse, android.accounts.Account,
	 * java.lang.String, android.os.Bundle)
	 */
	@Override
	public Bundle updateCredentials(
			final AccountAuthenticatorResponse response,
			final Account account,
			final String authTokenType,
			final Bundle options) {
		throw new UnsupportedOperationException();
	}
}
