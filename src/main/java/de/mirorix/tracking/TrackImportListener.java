/*
 * Handles a pick from the import list. Index 0 shows the link hint, whose OK reopens with index 0
 * through the activity's dialog id 2. Any other index reopens at once with that trackIndex, and
 * any other button finishes the activity. Every action counts as handled.
 */
package de.mirorix.tracking;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;

class TrackImportListener implements DialogActionListener {
    final TrackingTabActivity activity;

    TrackImportListener(TrackingTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDialogAction(int id, DialogAction button, Intent params) {
        if (button == DialogAction.ITEM_SELECTED) {
            int index = ItemSelectionIntents.getSelectedIndex(params);
            if (index == 0) activity.showLinkHint();
            else activity.reopenWithTab(index);
        } else activity.finish();
        return true;
    }
}
