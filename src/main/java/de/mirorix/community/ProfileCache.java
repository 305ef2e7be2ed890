package de.mirorix.community;

import android.content.Context;

import de.mirorix.api.ApiRequestBase;
import de.mirorix.api.ApiResponse;
import de.mirorix.api.DataCache;
import de.mirorix.application.Services;
import de.mirorix.util.DebugLog;

/**
 * Caches the current community profile under the key "myprofile"
 * for later reuse.
 */
public class ProfileCache extends DataCache {

	private CommunityUrls repository;
	
	public ProfileCache(Context context) {
		super(context);
		
		repository = new CommunityUrls(context);
	}

	@Override
	protected ApiRequestBase buildRequest() {
		return repository;
	}
	
	/**
	 * The cache and the profile store are written only when the response parses into a user.
	 * Otherwise both keep their old contents.
	 */
	public void cacheProfileResponse(ApiResponse response) {
		CommunityUser user = parseResponse(response, CommunityUser.class);
		if (user != null) {
			writeCache("myprofile", user, CommunityUser.class);
			Services.getCommunityPreferences().saveUser(user);			
		}
	}

	/**
	 * Only the cache file is removed. The profile store keeps its profile.
	 */
	public void clearCachedProfile() {
		deleteCacheFile("myprofile");
	}
	
	/** Returns the profile as cached version. If not there
	 * it will download the profile into cache and returns
	 * that profile.
	 * @return The profile, or null if it could not be loaded.
	 */
	public CommunityUser getProfile() {
		DebugLog.info(getClass(), "loading profile from cache: myprofile");
		CommunityUser user = readCache("myprofile", CommunityUser.class);
		if (user == null) {
			DebugLog.info(getClass(), "profile not found, load from web");
			// This is reached only when nothing is cached, so a stale cached profile is returned
			// without asking the server.
			user = fetchFromApi(repository.userEndpoint(), CommunityUser.class); 
			if (user != null) {
				writeCache("myprofile", user, CommunityUser.class);
				Services.getCommunityPreferences().saveUser(user);
			}
		}
		return user;
	}

	/**
	 * Only the cached copy changes, not the profile store. With nothing cached, this does nothing.
	 */
	public void removeCachedProfileImage() {
		CommunityUser user = readCache("myprofile", CommunityUser.class);
		if (user != null) {
			user.deleteImageId();
			writeCache("myprofile", user, CommunityUser.class);
		}
	}
	
	/**
	 * Only the cached copy changes, not the profile store. With nothing cached, this does nothing.
	 */
	public void removeCachedBackgroundImage() {
		CommunityUser user = readCache("myprofile", CommunityUser.class);
		if (user != null) {
			user.deleteBackgroundId();
			writeCache("myprofile", user, CommunityUser.class);
		}
	}
}
