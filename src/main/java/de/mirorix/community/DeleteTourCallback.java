/*
 * Adapts the API task's result for a tour delete to a CommunityCallback, with the DELETE_TOUR
 * message id on failure. With a null listener, results are dropped.
 */
package de.mirorix.community;

import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;

final class DeleteTourCallback implements ApiListener {

	final CommunityCallback listener;

	DeleteTourCallback(final CommunityCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess() {
		if (listener != null)
			listener.onSuccess();
	}

	@Override
	public void onFailure(final ApiResult apiResult) {
		final ActionResult result = ActionMessages.resultFor(CommunityAction.DELETE_TOUR, apiResult);
		if (listener != null)
			listener.onError(result.getMessageId());
	}

}
