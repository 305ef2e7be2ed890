package de.mirorix.community;

import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;

/**
 * Success asks the listener to show the profile again (onRetry); failures use the UPDATE_PROFILE message. Every call
 * checks the listener because it is null while detached.
 */
class RemoveBackgroundCallback implements ApiListener {

	final ProfileEditFragment fragment;

	RemoveBackgroundCallback(ProfileEditFragment fragment) {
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
