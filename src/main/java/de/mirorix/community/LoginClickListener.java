/*
 * Click handler that keeps its IntroFragment; a click calls hideLoading on that fragment's
 * listener.
 */
package de.mirorix.community;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final IntroFragment fragment;

    LoginClickListener(IntroFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.hideLoading();
    }
}
