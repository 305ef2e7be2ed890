/*
 * Forwards a button click to the owning fragment, which builds and submits complete-tour layout
 * options from its current settings.
 */
package de.mirorix.share;

import android.view.View;

class CompleteTourClickListener implements View.OnClickListener {

    final PdfLayoutSelectionFragment owner;

    CompleteTourClickListener(final PdfLayoutSelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View button) {
        owner.submitLayout(ShareTarget.COMPLETE_TOUR);
    }

}
