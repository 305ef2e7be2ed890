/*
 * Only logs the outcome of a community login: success as a fixed line, failure together with the
 * message text chosen for it.
 */
package de.mirorix.community;

import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;
import de.mirorix.util.DebugLog;

final class BackgroundLoginListener implements ApiListener {

	@Override
	public void onSuccess() {
		DebugLog.info(getClass(), "community login succeeded");
	}

	@Override
	public void onFailure(final ApiResult result) {
		// The failure is mapped as for the LOGIN action, here used only for its message text.
		final ActionResult actionResult = ActionMessages.resultFor(CommunityAction.LOGIN, result);
		DebugLog.info(getClass(), "community login failed: " + actionResult.getMessage());
	}

}
