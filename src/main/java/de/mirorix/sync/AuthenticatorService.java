/*
 * Hosts a StubAccountAuthenticator and hands its binder to clients that bind. onCreate builds the
 * authenticator, and Android runs onCreate before any onBind call.
 */
package de.mirorix.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service exposing the stub account authenticator.
 */
public class AuthenticatorService extends Service {

	private StubAccountAuthenticator authenticator;

	@Override
	public IBinder onBind(final Intent intent) {
		return authenticator.getIBinder();
	}

	@Override
	public void onCreate() {
		authenticator = new StubAccountAuthenticator(this);
	}
}
