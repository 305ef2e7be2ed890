/*
 * Forwards a click on the general terms cancel button to the fragment's listener as a
 * cancellation.
 */
package de.mirorix.share;

import android.view.View;

class CancelTermsClickListener implements View.OnClickListener {
    final PdfGeneralTermsFragment fragment;

    CancelTermsClickListener(PdfGeneralTermsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The listener is null before attach and after detach, so a click then does nothing.
        if (null != fragment.listener) {
            fragment.listener.cancelGeneralTerms();
        }
    }
}
