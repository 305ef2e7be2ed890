package de.mirorix.community;

import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;

/**
 * Failure asks the listener for the map rather than a retry. Other results go to onError with the
 * NEW_CONDITION message.
 */
class NewConditionCallback implements ApiListener {

	final ConditionEditFragment fragment;

	NewConditionCallback(ConditionEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFailure() {
		if (fragment.listener != null) {
			fragment.listener.onMapRequested();
		}
	}

	@Override
	public void onSuccess(ApiResult result) {
		ActionResult resultMsg = ActionMessages
				.resultFor(CommunityAction.NEW_CONDITION, result);
		if (fragment.listener != null) {
			fragment.listener.onError(resultMsg.getMessageId());
		}
	}

}
