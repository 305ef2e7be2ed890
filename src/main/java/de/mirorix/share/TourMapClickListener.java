/*
 * Forwards a button click to the owning fragment to submit the tour map layout, which covers the
 * hard facts and map sections.
 */
package de.mirorix.share;

import android.view.View;

class TourMapClickListener implements View.OnClickListener {

    final PdfLayoutSelectionFragment owner;

    TourMapClickListener(final PdfLayoutSelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View button) {
        owner.submitLayout(ShareTarget.TOUR_MAP);
    }

}
