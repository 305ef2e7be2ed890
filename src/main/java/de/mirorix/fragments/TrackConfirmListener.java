/*
 * Answers the finish-recording question shown for a track that has a location but no icon. A
 * positive answer opens the tracking menu for the item, cast to Ooi. Any other answer opens
 * tracking or details, as a click on such a track otherwise would.
 */
package de.mirorix.fragments;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.tracking.TrackingUtil;

class TrackConfirmListener implements DialogActionListener {

    final DetailListFragment fragment;
    final TourOrPoi poi;

    TrackConfirmListener(DetailListFragment fragment, TourOrPoi poi) {
        this.fragment = fragment;
        this.poi = poi;
    }

    @Override
    public boolean onDialogAction(int requestCode, DialogAction action, Intent intent) {
        if (action == DialogAction.POSITIVE) {
            TrackingUtil.openMenuForOoi(fragment.getBaseActivity(), (Ooi) poi);
        } else {
            TrackingUtil.openTrackingOrDetails(fragment.getActivity(), poi);
        }
        // Returns true whatever the answer.
        return true;
    }
}
