/*
 * Handles the share provider dialog. The selected index is looked up in the list that filled the
 * dialog, and the label found is compared with the localized provider names to start mail,
 * Facebook or Twitter sharing.
 */
package de.mirorix.share;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;
import de.mirorix.objects.DetailedTourOrPoi;

import java.util.ArrayList;

final class ShareChooserListener implements DialogActionListener {
    /**
     * Must be the same list, in the same order, as the dialog items, because the selected index is
     * looked up in it.
     */
    final ArrayList list;
    final BaseActivity activity;
    final DetailedTourOrPoi ooi;

    ShareChooserListener(final ArrayList list, final BaseActivity activity, final DetailedTourOrPoi ooi) {
        this.list = list;
        this.activity = activity;
        this.ooi = ooi;
    }

    @Override
    public boolean onDialogAction(final int requestCode,
                                  final DialogAction action, final Intent extras) {
        if (action == DialogAction.ITEM_SELECTED) {
            final int index = ItemSelectionIntents.getSelectedIndex(extras);
            // Labels are compared rather than positions because the Facebook and Twitter entries
            // are optional. For example, without Facebook, Twitter is at index 1.
            final String providerName = (String) list.get(index);
            if (providerName.equals(activity.getString(R.string.via_Email))) {
                ShareHelper.shareByMail((Activity) activity, ooi);
            } else if (providerName.equals(activity.getString(R.string.via_Facebook))) {
                ShareHelper.shareVia(activity, new FacebookShareParams(activity, ooi));
            } else if (providerName.equals(activity.getString(R.string.via_Twitter))) {
                new TwitterShareManager(activity).share(ooi);
            }
        }
        // Returns true whether or not an item was selected.
        return true;
    }
}
