package de.mirorix.tools;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.share.FacebookShareParams;
import de.mirorix.share.ShareHelper;

/**
 * Answer of the "publish on Facebook" prompt of the content collector: yes shares the collector's
 * Facebook text and link.
 */
class FacebookShareListener implements DialogActionListener {

    final ContentCollectorActivity activity;

    final CollectorTexts.Facebook facebook;

    FacebookShareListener(ContentCollectorActivity activity, CollectorTexts.Facebook facebook) {
        this.activity = activity;
        this.facebook = facebook;
    }

    @Override
    public boolean onDialogAction(int eventId, DialogAction action, Intent data) {
        if (action == DialogAction.POSITIVE) {
            ShareHelper.shareVia(activity, new FacebookShareParams(activity, facebook));
        }
        return true;
    }
}
