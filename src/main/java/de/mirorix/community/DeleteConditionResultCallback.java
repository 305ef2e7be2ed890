/*
 * Shows the outcome of a confirmed condition delete in a dialog. Success passes finishAfter true,
 * so closing the dialog ends the activity with a refresh result. A failure shows the mapped
 * DELETE_CONDITION message and keeps the activity open.
 */
package de.mirorix.community;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;

final class DeleteConditionResultCallback implements ApiListener {

	final BaseActivity activity;

	DeleteConditionResultCallback(final BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		CommunityActions.showResultDialog(true, R.string.Die_aktuelle_Bedingung_wurde_erfolgreich_geloescht_, activity);
	}

	@Override
	public void onFailure(final ApiResult apiResult) {
		final ActionResult result = ActionMessages.resultFor(CommunityAction.DELETE_CONDITION, apiResult);
		CommunityActions.showResultDialog(false, result.getMessageId(), activity);
	}

}
