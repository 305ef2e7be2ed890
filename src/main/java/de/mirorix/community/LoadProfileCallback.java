package de.mirorix.community;

import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;

/**
 * A successful load asks the listener to show the profile again (onRetry). A failure goes to
 * onProgress with the UPDATE_PROFILE message. The listener is null while detached.
 */
class LoadProfileCallback implements ApiListener {

	final ProfileEditFragment fragment;

	LoadProfileCallback(ProfileEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess() {
		if (fragment.listener != null) {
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
