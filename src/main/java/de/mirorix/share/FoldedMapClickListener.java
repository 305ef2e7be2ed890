/*
 * Forwards a button click to the owning fragment to submit the folded map layout, which is sent as
 * the pocket tour file kind.
 */
package de.mirorix.share;

import android.view.View;

class FoldedMapClickListener implements View.OnClickListener {

    final PdfLayoutSelectionFragment owner;

    FoldedMapClickListener(final PdfLayoutSelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View button) {
        owner.submitLayout(ShareTarget.FOLDED_MAP);
    }

}
