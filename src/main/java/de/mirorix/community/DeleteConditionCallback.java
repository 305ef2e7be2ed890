/*
 * Adapts the API task's result for a condition delete to a CommunityCallback and turns a failure
 * into the DELETE_CONDITION message id. A null listener is allowed, and then nothing is reported.
 */
package de.mirorix.community;

import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;

final class DeleteConditionCallback implements ApiListener {

	final CommunityCallback listener;

	DeleteConditionCallback(final CommunityCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess() {
		if (listener != null)
			listener.onSuccess();
	}

	@Override
	public void onFailure(final ApiResult apiResult) {
		final ActionResult result = ActionMessages.resultFor(CommunityAction.DELETE_CONDITION, apiResult);
		if (listener != null)
			listener.onError(result.getMessageId());
	}

}
