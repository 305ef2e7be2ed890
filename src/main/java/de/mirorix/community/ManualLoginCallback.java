/*
 * Handles the result of a login the user started through CommunityFragment.login. A reported
 * success closes the dialog only when the community preferences also show a recent login;
 * otherwise it shows a technical-problem message. Failures open the dashboard for ACCESS_LOCKED
 * and otherwise show the message ActionMessages maps for LOGIN.
 */
package de.mirorix.community;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;
import de.mirorix.application.Services;

class ManualLoginCallback implements ApiListener {

    final CommunityFragment fragment;

    ManualLoginCallback(CommunityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        if (fragment.listener != null) {
            if (Services.getCommunityPreferences().isRecentlyLoggedIn()) {
                fragment.listener.dismissDialog();
            } else {
                fragment.listener.showMessage(R.string.Es_gab_ein_technisches_Problem_bei_der_Anmeldung);
            }
        }
    }

    @Override
    public void onFailure(ApiResult result) {
        ActionResult actionResult = ActionMessages.resultFor(CommunityAction.LOGIN, result);
        if (fragment.listener != null) {
            if (actionResult.getStatus() == CommunityStatus.ACCESS_LOCKED) {
                fragment.listener.showDashboard();
            } else {
                fragment.listener.showMessage(actionResult.getMessageId());
            }
        }
    }

}
