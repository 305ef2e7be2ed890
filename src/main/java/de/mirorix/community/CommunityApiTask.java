/*
 * Runs community API actions in the background for the community screens. Each public action
 * installs a result callback, then executes one ApiRequest, which doInBackground hands to the
 * CommunityUrls repository. Callbacks update caches or preferences before passing the response on
 * through handleResponse. After a configuration change, reattach swaps in the new activity,
 * repository and listener. Release nulls the repository, so actions need a reattach first.
 */
package de.mirorix.community;

import android.app.Activity;
import android.os.Bundle;

import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiResponse;
import de.mirorix.api.ApiTask;
import de.mirorix.api.BasketHelper;
import de.mirorix.api.FavoriteManager;
import de.mirorix.application.MyApplication;
import de.mirorix.sync.SyncManager;

import org.json.JSONObject;

/*
 * This task is used by fragments inside the Community section to perform actions like
 * login, update profile and so on.
 */
public class CommunityApiTask extends ApiTask {
	private CommunityUrls repository;
	/**
	 * Package-visible so that result callbacks can write the returned profile into the cache or
	 * strip image ids from it.
	 */
	ProfileCache profileCache;
	
	public CommunityApiTask(Activity activity, CommunityUrls repository) {
		this(activity, repository, null);
	}

	public CommunityApiTask(Activity activity, CommunityUrls repository, ApiListener listener) {
		super(activity, listener);
		this.repository = repository;
		this.profileCache = new ProfileCache(MyApplication.getAppContext());
	}

	/**
	 * Only the first request is used; every action here executes exactly one.
	 */
	protected ApiResponse request(ApiRequest... query) {
		return repository.execute(query[0]);
	}

	/**
	 * Points a task that outlived its activity at the new activity, listener and repository. A
	 * running task restarts its progress display; a finished one calls deliverResult so the new
	 * listener gets the outcome.
	 */
	public void reattach(Activity activity, CommunityUrls repository, ApiListener listener) {
		super.init(activity, listener);
		this.repository = repository;
		switch (getStatus()) {
			case RUNNING: startProgressTimer(); break;
			case FINISHED: deliverResult(); break;
		default:
			break;
		}
	}

	//-- COMMUNITY USER ----------------------------------------------------
	public void updateProfile(Bundle bundle) {
		prepareRequest();
		// Posts to the user password-change URL with a password-change body, through the plain
		// forwarding callback.
		execute(ApiRequest.post(repository.userChangePasswordUrl(), JsonRequests.passwordChangeJson(bundle)));
	}

	public void postComment(Comment comment) {
		// The callback keeps the comment so it can clear the related object's cache and refresh
		// its category after success.
		setResultCallback(new PostCommentCallback(this, comment));
		execute(ApiRequest.put(repository.commentUrl(comment.getRelatedObject()),
				JsonRequests.commentJson(comment)));
	}

	public void postCondition(Condition condition) {
		setResultCallback(new PostConditionCallback(this, condition));
		execute(ApiRequest.put(repository.conditionsUrl(), JsonRequests.conditionJson(condition)));
	}

	public void saveProfile(EditProfile oldProfile, EditProfile newProfile) {
		setResultCallback(new SaveProfileTaskCallback(this));
		execute(ApiRequest.put(repository.userUrl(), JsonRequests.profileJson(oldProfile, newProfile)));
	}

	public void deleteCondition(String key) {
		// The key is kept so the cached condition can be removed after a successful delete, before
		// the response is forwarded.
		setResultCallback(new LoadUserCallback(this, key));
		execute(ApiRequest.delete(repository.conditionUrl(key)));
	}
	
	public void changeAccount(String userId, Bundle bundle) {
		prepareRequest();
		execute(ApiRequest.post(repository.communityChangePasswordUrl(userId), JsonRequests.newPasswordJson(bundle)));
	}

	public void login(String username, String password) {
		// The username is kept for saving the login data on success; the password goes only into
		// the request body.
		setResultCallback(new LoginCallback(this, username));
		execute(ApiRequest.post("community/login", JsonRequests.loginJson(username, password)));
	}

	public void register(JSONObject json) {
		prepareRequest();
		execute(ApiRequest.post("community/register", json));
	}

	public void updateSetting(boolean newsletter) {
		setResultCallback(new SetSettingCallback(this));
		execute(ApiRequest.put(repository.userUrl(), JsonRequests.newsletterJson(newsletter)));
	}

	public void deleteTour(String userId) {
		// The userId builds the tour edit URL, and the callback later drops the cached object
		// stored under that same key.
		setResultCallback(new DeleteUserCallback(this, userId));
		execute(ApiRequest.delete(repository.tourEditUrl(userId)));
	}

	public void resetPassword(String email, String locale) {
		prepareRequest();
		execute(ApiRequest.post("community/resetpasswordmail",
				JsonRequests.resetPasswordJson(email, locale)));
	}

	public void resendActivationEmail(JSONObject json) {
		prepareRequest();
		execute(ApiRequest.post("community/resendactivationemail", json));
	}
	
	@Override
	protected Object doInBackground(Object[] query) {
		// The executed arguments must be ApiRequest instances; anything else fails this cast.
		return request((ApiRequest[]) query);
	}
	
	@Override
	public void release() {
		super.release();
		// After this, repository-based actions and doInBackground have no repository until
		// reattach supplies one.
		this.repository = null;
	}

	public boolean isFinished() {
		return getStatus() == Status.FINISHED;
	}

	//--- Simple calls --------------------------------------------------------
	public void loadProfile() {
		setResultCallback(new CacheProfileCallback(this));
		// userEndpoint already yields a complete request, unlike the URL-based actions.
		execute(repository.userEndpoint());
	}
	
	public void removeProfileImage() {
		setResultCallback(new RemoveCachedImageCallback(this));
		execute(ApiRequest.delete(repository.profileImageUrl()));
	}

	public void removeBackgroundImage() {
		setResultCallback(new RemoveCachedBackgroundCallback(this));
		execute(ApiRequest.delete(repository.backgroundImageUrl()));
	}

	public void logout() {
		// Sync is disabled unconditionally, before the request, so it happens even if logout
		// fails.
		SyncManager.disableSync();
		// Replaces any callback left from an earlier action with none.
		setResultCallback(null);
		execute(ApiRequest.post("community/logout", JsonRequests.tokenJson()));

		// clear the stored profile and the baskets in the background
		final FavoriteManager favoriteManager = BasketHelper.getBasketStore(getContext());
		// Cleanup starts right away, without waiting for the server's reply, so local profile data
		// and baskets are cleared whatever the logout result.
		com.drasator.common.AsyncRunner.runBackground(new LogoutCleanupRunnable(this, favoriteManager));
	}

	/**
	 * Sets a callback that just forwards the response to this task.
	 */
	protected void prepareRequest() {
		setResultCallback(new ForwardResponseCallback(this));
	}
}
