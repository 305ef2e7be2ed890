package de.mirorix.activities;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Slides a view of the {@link GalleryActivity} vertically and restores its state when the animation is cancelled.
 */
class GalleryViewSlideAnimator implements Animator.AnimatorListener {
    final GalleryActivity GalleryActivity;

    private View view;

    private int startVisibility;
    private int originalVisibility;
    private int endVisibility;

    private float startTranslationY;
    private float originalTranslationY;
    private float endTranslationY;

    /**
     * Constructs a new animation object for a {@link android.view.View}.
     *
     * @param view the {@link android.view.View} that should be animated.
     * @param startVisibility the start visibility.
     * @param endVisibility the end visibility.
     * @param startTranslationY the start y position.
     * @param endTranslationY the end y position.
     */
    GalleryViewSlideAnimator(GalleryActivity galleryActivity, View view, int startVisibility, int endVisibility, float startTranslationY, float endTranslationY) {
        this.GalleryActivity = galleryActivity;
        this.view = view;
        this.startVisibility = startVisibility;
        this.endVisibility = endVisibility;
        this.startTranslationY = startTranslationY;
        this.endTranslationY = endTranslationY;
    }

    /**
     * Starts the animation.
     */
    public void startAnimation() {
        // Read before the start values are applied; reading them later would capture the start
        // state instead.
        originalTranslationY = view.getTranslationY();
        originalVisibility = view.getVisibility();

        if (view.getVisibility() != startVisibility) {
            view.setVisibility(startVisibility);
        }

        view.setTranslationY(startTranslationY);
        // A slide that starts at translation 0 accelerates away from rest; any other start
        // decelerates. A factor of 2 gives a steeper curve than the default.
        TimeInterpolator slideInterpolator = startTranslationY == 0.0f ? new AccelerateInterpolator(2.0f) : new DecelerateInterpolator(2.0f);
        view.animate().translationY(endTranslationY).setInterpolator(slideInterpolator).setListener(this).start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (view.getVisibility() != originalVisibility) {
            view.setVisibility(originalVisibility);
        }
        view.setTranslationY(originalTranslationY);
    }

    /**
     * Only visibility changes at the end; the translation stays at endTranslationY.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (view.getVisibility() != endVisibility) {
            view.setVisibility(endVisibility);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }
}
