/*
 * Reports the outcome of resending the activation email. Success shows a fixed confirmation, and
 * failure shows the message that ActionMessages maps for the ACTIVATION action and the API result.
 * Both paths do nothing when the fragment has no listener, for example after onDetach.
 */
package de.mirorix.community;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;

class ActivationCallback implements ApiListener {

    final CommunityFragment fragment;

    ActivationCallback(CommunityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        if (fragment.listener != null) {
            fragment.listener.showMessage(R.string.Die_Email_zur_Aktivierung_wurde_versendet_);
        }
    }

    @Override
    public void onFailure(ApiResult result) {
        final ActionResult actionResult = ActionMessages.resultFor(CommunityAction.ACTIVATION, result);
        if (fragment.listener != null) {
            fragment.listener.showMessage(actionResult.getMessageId());
        }
    }

}
