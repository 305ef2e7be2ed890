package de.mirorix.community;

import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;

/**
 * Success is reported through onMapRequested (condition sent). A failure goes to onProgress with the
 * NEW_CONDITION message.
 */
class NewConditionCallback implements ApiListener {

	final ConditionEditFragment fragment;

	NewConditionCallback(ConditionEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess() {
		if (fragment.listener != null) {
			fragment.listener.onMapRequested();
		}
	}

	@Override
	public void onFailure(ApiResult result) {
		ActionResult resultMsg = ActionMessages
				.resultFor(CommunityAction.NEW_CONDITION, result);
		if (fragment.listener != null) {
			fragment.listener.onProgress(resultMsg.getMessageId());
		}
	}

}
