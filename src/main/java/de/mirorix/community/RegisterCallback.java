/*
 * Reports the result of CommunityFragment.register. Success opens the dashboard. On failure the
 * mapped REGISTER message is always shown, and for ALREADY_REGISTERED the route is cleared first.
 * Without a listener nothing happens.
 */
package de.mirorix.community;

import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;

class RegisterCallback implements ApiListener {

    final CommunityFragment fragment;

    RegisterCallback(CommunityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        if (fragment.listener != null) {
            fragment.listener.showDashboard();
        }
    }

    @Override
    public void onFailure(ApiResult result) {
        final ActionResult actionResult = ActionMessages.resultFor(CommunityAction.REGISTER, result);
        if (fragment.listener != null) {
            if (actionResult.getStatus() == CommunityStatus.ALREADY_REGISTERED) {
                fragment.listener.clearRoute();
            }
            fragment.listener.showMessage(actionResult.getMessageId());
        }
    }

}
