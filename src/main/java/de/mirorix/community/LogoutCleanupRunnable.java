package de.mirorix.community;

import de.mirorix.api.FavoriteManager;
import de.mirorix.application.Services;
import de.mirorix.bundles.LoginData;

class LogoutCleanupRunnable implements Runnable {
	final CommunityApiTask task;
	final FavoriteManager session;
	
	LogoutCleanupRunnable(CommunityApiTask task, FavoriteManager session) {
		this.task = task;
		this.session = session;
	}
	
	/**
	 * The local part of logout clears the profile store first, then the baskets.
	 */
	@Override
	public void run() {
		// remove all local profile data 
		Services.getCommunityPreferences().clearUserData();
		// forget the remembered password, so the next community start shows the intro, not an automatic login
		final LoginData loginData = Services.getLoginPreferences().loadLoginData();
		loginData.setPassword("");
		Services.getLoginPreferences().saveLoginData(loginData);
		
		// clear the baskets
		session.clearBaskets();
	}
}
