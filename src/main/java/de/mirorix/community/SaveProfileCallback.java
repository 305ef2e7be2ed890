package de.mirorix.community;

import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;

class SaveProfileCallback implements ApiListener {

	final EditProfile profile;
	final ProfileEditFragment fragment;

	SaveProfileCallback(ProfileEditFragment fragment, EditProfile profile) {
		this.fragment = fragment;
		this.profile = profile;
	}

	@Override
	public void onSuccess() {
		// If a save succeeds while an image removal is pending, the removal is started instead of a
		// refresh. With both removals requested, two tasks start, and the fragment keeps only the
		// background one.
		if (profile.getProfileImage().isRemoved()
				|| profile.getBackgroundImage().isRemoved()) {
			if (profile.getProfileImage().isRemoved()) {
				fragment.removeProfileImage();
			}
			if (profile.getBackgroundImage().isRemoved()) {
				fragment.removeBackgroundImage();
			}
		} else if (fragment.listener != null) {
			fragment.listener.onRetry();
		}
	}

	@Override
	public void onFailure(ApiResult result) {
		ActionResult resultMsg = ActionMessages
				.resultFor(CommunityAction.UPDATE_PROFILE, result);
		if (fragment.listener != null) {
			fragment.listener.onProgress(resultMsg.getMessageId());
		}
	}

}
