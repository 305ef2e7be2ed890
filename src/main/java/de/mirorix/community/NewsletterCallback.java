/*
 * Applies the outcome of a newsletter change from CommunityProfileFragment.subscribeNewsletter.
 * The requested value given at construction goes to setEditable on success. On failure its inverse
 * goes to setEditable, after the mapped failure message is logged.
 */
package de.mirorix.community;

import de.mirorix.api.ApiListener;
import de.mirorix.api.ApiResult;
import de.mirorix.util.DebugLog;

class NewsletterCallback implements ApiListener {

    final CommunityProfileFragment fragment;
    /**
     * The state the user asked for, where true means subscribe.
     */
    final boolean subscribe;

    NewsletterCallback(CommunityProfileFragment fragment, boolean subscribe) {
        this.fragment = fragment;
        this.subscribe = subscribe;
    }

    @Override
    public void onSuccess() {
        if (fragment.listener != null) {
            fragment.listener.setEditable(subscribe);
        }
    }

    @Override
    public void onFailure(ApiResult result) {
        ActionResult actionResult = ActionMessages.resultFor(CommunityAction.UPDATE_PROFILE, result);
        DebugLog.info(getClass(), "subscribe newsletter failed: " + actionResult.getMessage());
        // revert the newsletter setting shown to the user
        if (fragment.listener != null) {
            fragment.listener.setEditable(!subscribe);
        }
    }

}
