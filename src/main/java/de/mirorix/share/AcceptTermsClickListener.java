/*
 * Forwards a click on the general terms accept button to the fragment's listener as an acceptance.
 */
package de.mirorix.share;

import android.view.View;

class AcceptTermsClickListener implements View.OnClickListener {
    final PdfGeneralTermsFragment fragment;

    AcceptTermsClickListener(PdfGeneralTermsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The listener is null before attach and after detach, so a click then does nothing.
        if (null != fragment.listener) {
            fragment.listener.onTermsAccepted();
        }
    }
}
