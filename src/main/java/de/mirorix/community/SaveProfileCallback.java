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
	public void onFailure() {
		// If a save fails while an image removal is pending, the removal is started instead of a
		// retry. With both removals requested, two tasks start, and the fragment keeps only the
		// background one.
		if (profile.getProfileImage().isRemoveRequested()
				|| profile.getBackgroundImage().isRemoveRequested()) {
			if (profile.getProfileImage().isRemoveRequested()) {
				fragment.removeProfileImage();
			}
			if (profile.getBackgroundImage().isRemoveRequested()) {
				fragment.removeBackgroundImage();
			}
		} else if (fragment.listener != null) {
			fragment.listener.onRetry();
		}
	}

	@Override
	public void onSuccess(ApiResult result) {
		ActionResult resultMsg = ActionMessages
				.resultFor(CommunityAction.UPDATE_PROFILE, result);
		if (fragment.listener != null) {
			fragment.listener.onError(resultMsg.getMessageId());
		}
	}

}
