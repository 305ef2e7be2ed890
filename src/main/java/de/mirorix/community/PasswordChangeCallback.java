/*
 * Reports the result of a profile password change started by
 * CommunityProfileFragment.changePassword. Success clears the route and then shows a confirmation,
 * and failure shows the message mapped for CHANGE_PASSWORD. Nothing happens if the fragment has no
 * listener at that time.
 */
package de.mirorix.community;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;

class PasswordChangeCallback implements ApiListener {

    final CommunityProfileFragment fragment;

    PasswordChangeCallback(CommunityProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        if (fragment.listener != null) {
            fragment.listener.clearRoute();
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
