/*
 * Handles the result of the automatic login started by CommunityFragment.autoLogin. On success it
 * closes the dialog if the community preferences report a recent login, and otherwise it shows the
 * password-changed screen. A failed login opens the dashboard only for ACCESS_LOCKED and shows the
 * password-changed screen for every other status.
 */
package de.mirorix.community;

import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;
import de.mirorix.application.Services;

class AutoLoginCallback implements ApiListener {

    final CommunityFragment fragment;

    AutoLoginCallback(CommunityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        if (fragment.listener != null) {
            if (!Services.getCommunityPreferences().isRecentlyLoggedIn()) {
                fragment.listener.showPasswordChanged();
            } else {
                fragment.listener.dismissDialog();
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
                fragment.listener.showPasswordChanged();
            }
        }
    }

}
