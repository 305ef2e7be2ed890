package de.mirorix.augmentedreality;

import android.view.animation.Animation;

/**
 * Fade-in of the mountain map's info panel; the panel is already visible when it starts.
 */
class FadeInListener implements Animation.AnimationListener {

    final MountainMapFragment fragment;

    FadeInListener(MountainMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // nothing to do
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // nothing to do
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // nothing to do
    }
}
