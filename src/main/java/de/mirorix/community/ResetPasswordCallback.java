/*
 * Reports the result of CommunityFragment.resetPassword. Success calls showNewsletter and then
 * shows a password-reset message, and failure shows the message ActionMessages maps for
 * RESET_PASSWORD. Both paths are skipped when the fragment has no listener, for example after
 * detach.
 */
package de.mirorix.community;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;

class ResetPasswordCallback implements ApiListener {

    final CommunityFragment fragment;

    ResetPasswordCallback(CommunityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        if (fragment.listener != null) {
            fragment.listener.showNewsletter();
            fragment.listener.showMessage(R.string.Passwort_zurueckgesetzt);
        }
    }

    @Override
    public void onFailure(ApiResult result) {
        ActionResult actionResult = ActionMessages.resultFor(CommunityAction.RESET_PASSWORD, result);
        if (fragment.listener != null) {
            fragment.listener.showMessage(actionResult.getMessageId());
        }
    }

}
