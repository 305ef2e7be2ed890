/*
 * Reports a tap on the confirm button to the terms fragment's host, and does nothing once the
 * fragment is detached and its listener cleared.
 */
package de.mirorix.fragments;

import android.view.View;

class GeneralTermsClickListener implements View.OnClickListener {

    final GeneralTermsFragment fragment;

    GeneralTermsClickListener(GeneralTermsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.listener != null) {
            fragment.listener.onTermsAccepted();
        }
    }
}
