package de.mirorix.community;

import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;

/**
 * A failed load asks the listener for a retry. Any other result goes to onError with the
 * UPDATE_PROFILE message. The listener is null while detached.
 */
class LoadProfileCallback implements ApiListener {

	final ProfileEditFragment fragment;

	LoadProfileCallback(ProfileEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFailure() {
		if (fragment.listener != null) {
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
