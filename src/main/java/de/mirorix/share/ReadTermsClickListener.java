/*
 * Forwards a click on the read terms button to the listener's clearRoute callback.
 */
package de.mirorix.share;

import android.view.View;

class ReadTermsClickListener implements View.OnClickListener {
    final PdfGeneralTermsFragment fragment;

    ReadTermsClickListener(PdfGeneralTermsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The listener is null before attach and after detach, so a click then does nothing.
        if (null != fragment.listener) {
            fragment.listener.clearRoute();
        }
    }
}
