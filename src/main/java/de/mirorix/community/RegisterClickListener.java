/*
 * Click handler that keeps its IntroFragment; a click only calls clearRoute on that fragment's
 * listener.
 */
package de.mirorix.community;

import android.view.View;

class RegisterClickListener implements View.OnClickListener {
    final IntroFragment fragment;

    RegisterClickListener(IntroFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.clearRoute();
    }
}
