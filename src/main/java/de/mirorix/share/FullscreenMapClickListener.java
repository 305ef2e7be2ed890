/*
 * Forwards a button click to submit the fullscreen map layout, the only layout whose scale code
 * uses the chosen scale.
 */
package de.mirorix.share;

import android.view.View;

class FullscreenMapClickListener implements View.OnClickListener {

    final PdfLayoutSelectionFragment owner;

    FullscreenMapClickListener(final PdfLayoutSelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View button) {
        owner.submitLayout(ShareTarget.FULLSCREEN_MAP);
    }
}
