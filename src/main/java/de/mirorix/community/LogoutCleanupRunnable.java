package de.mirorix.community;

import de.mirorix.api.FavoriteManager;
import de.mirorix.application.Services;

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
		
		// clear the baskets
		session.clearBaskets();
	}
}
