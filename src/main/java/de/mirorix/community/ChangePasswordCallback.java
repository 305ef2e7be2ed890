/*
 * Completes the hash-based password change started by CommunityFragment.changePassword. Success
 * switches the listener to the activation screen and then shows a confirmation, and failure shows
 * the message ActionMessages maps for CHANGE_PASSWORD. Without a listener nothing happens.
 */
package de.mirorix.community;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;

class ChangePasswordCallback implements ApiListener {

    final CommunityFragment fragment;

    ChangePasswordCallback(CommunityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        if (fragment.listener != null) {
            fragment.listener.showActivation();
            fragment.listener.showMessage(R.string.Das_neue_Passwort_wurde_erfolgreich_gesetzt_);
        }
    }

    @Override
    public void onFailure(ApiResult result) {
        ActionResult actionResult = ActionMessages.resultFor(CommunityAction.CHANGE_PASSWORD, result);
        if (fragment.listener != null) {
            fragment.listener.showMessage(actionResult.getMessageId());
        }
    }

}
