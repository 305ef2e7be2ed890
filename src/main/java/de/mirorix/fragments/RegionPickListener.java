/*
 * Dialog callback for the region picker that binds the region at the selected index into the
 * fragment. Any other action, such as cancelling, finishes the activity.
 */
package de.mirorix.fragments;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;
import de.mirorix.objects.AvalancheReport.AvalancheRegion;

import java.util.List;

class RegionPickListener implements DialogActionListener {

    final RegionLoadTask task;
    final List<AvalancheRegion> regions;

    RegionPickListener(RegionLoadTask task, List<AvalancheRegion> regions) {
        this.task = task;
        this.regions = regions;
    }

    @Override
    public boolean onDialogAction(int requestCode, DialogAction action, Intent data) {
        if (action == DialogAction.ITEM_SELECTED) {
            int index = ItemSelectionIntents.getSelectedIndex(data);
            // retrieve region via given index and bind it
            AvalancheRegion region = regions.get(index);
            task.fragment.bindRegion(region);
        } else {
            task.getActivity().finish();
        }

        return true;
    }
}
