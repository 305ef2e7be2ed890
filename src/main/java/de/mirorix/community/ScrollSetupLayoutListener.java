/*
 * One-shot listener that runs once the profile image has been laid out. It registers the
 * AppBarScrollListener on the app bar and the scroll view, resets both to expanded and at the top,
 * and then removes itself.
 */
package de.mirorix.community;

import android.os.Build;
import android.view.ViewTreeObserver;

class ScrollSetupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AppBarScrollListener listener;

    ScrollSetupLayoutListener(AppBarScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        this.listener.appBar.addOnOffsetChangedListener(this.listener);
        this.listener.scrollView.setOnScrollChangeListener(this.listener);
        // Puts both views in the starting position that the listener's initial not-collapsed state
        // assumes.
        this.listener.appBar.setExpanded(true);
        this.listener.scrollView.scrollTo(0, 0);
        // Global layout fires on every layout pass, so the listener removes itself to run only
        // once. Before API 16 the removal method had the older name.
        if(Build.VERSION.SDK_INT < 16) {
            this.listener.activity.profileImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            this.listener.activity.profileImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

    }
}
