/*
 * Background job started after login that fills the profile cache, downloading the profile only
 * when no cached copy exists.
 */
package de.mirorix.community;

class ReloadProfileRunnable implements Runnable {

	final LoginCallback loginCallback;
	
	ReloadProfileRunnable(LoginCallback loginCallback) {
		this.loginCallback = loginCallback;
	}
	
	@Override
	public void run() {
		new ProfileCache(loginCallback.task.getContext()).getProfile();
	}

}
