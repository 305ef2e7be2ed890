/*
 * Reports a comment submission through the submitting fragment's listener, read at callback time
 * and skipped when null. Success clears the route; failure passes the NEW_COMMENT message id to
 * onProgress.
 */
package de.mirorix.community;

import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;

class NewCommentCallback implements ApiListener {

	final CommentSubmitFragment commentSource;

	NewCommentCallback(final CommentSubmitFragment parent) {
		commentSource = parent;
	}

	@Override
	public void onSuccess() {
		if (commentSource.listener != null)
			commentSource.listener.clearRoute();
	}

	@Override
	public void onFailure(final ApiResult result) {
		final ActionResult actionResult = ActionMessages.resultFor(CommunityAction.NEW_COMMENT, result);
		if (commentSource.listener != null)
			commentSource.listener.onProgress(actionResult.getMessageId());
	}

}
