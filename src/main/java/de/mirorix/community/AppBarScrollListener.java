/*
 * Moves the activity's profile image vertically as the app bar collapses and, once it is fully
 * collapsed, as the nested scroll view scrolls. attach stores both views and waits for a layout
 * pass through ScrollSetupLayoutListener, which registers this object as the listener of both
 * views. On the first offset callback the listener measures how far the bar can collapse and how
 * far the image may move. While the bar is not fully collapsed, the image moves in proportion to
 * the offset. At full collapse the listener changes the toolbar tint and z-order and hands the
 * image's movement to onScrollChange. The collapsed flag is the state the two callbacks share.
 */
package de.mirorix.community;

import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;

import de.mirorix.alpregio.Emsland.R;

class AppBarScrollListener implements AppBarLayout.OnOffsetChangedListener, NestedScrollView.OnScrollChangeListener {
    private int totalScrollRange;
    private float maxTranslation;
    private float scaleRatio;
    private boolean collapsed;
    final CommunityProfileActivity activity;
    AppBarLayout appBar;
    NestedScrollView scrollView;

    AppBarScrollListener(CommunityProfileActivity activity) {
        this.activity = activity;
        this.collapsed = false;
        this.totalScrollRange = 0;
    }

    final void attach(AppBarLayout appBar, NestedScrollView scrollView) {
        this.appBar = appBar;
        this.scrollView = scrollView;
        this.activity.profileImage.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollSetupLayoutListener(this));
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // A range of zero means nothing has been measured yet, so sizes are read here rather than
        // in the constructor. If the bar reports a range of 0, this block runs again on every
        // callback.
        if (this.totalScrollRange == 0) {
            this.totalScrollRange = appBarLayout.getTotalScrollRange();
            this.maxTranslation = (float) this.activity.profileImage.getHeight() / 2.0F;
            if (Build.VERSION.SDK_INT >= 21) {
                this.maxTranslation += this.activity.getResources().getDimension(R.dimen.fab_margin);
            } else {
                this.maxTranslation += this.activity.getResources().getDimension(R.dimen.fab_margin) / 2.0F;
            }

            // Turns a scroll offset into an image translation. For example, a range of 300 and a
            // maxTranslation of 100 give a ratio of 3, so an offset of 150 moves the image by 50.
            this.scaleRatio = (float) this.totalScrollRange / this.maxTranslation;
        }

        // AppBarLayout reports offsets as zero or negative while collapsing, so the absolute value
        // is what gets compared with the positive range.
        offset = Math.abs(offset);
        if (offset < this.totalScrollRange) {
            // Runs only on the change from collapsed back to expanding: the icons go back to white
            // and the image is raised above the bar again.
            if (this.collapsed) {
                this.collapsed = false;
                this.activity.tintToolbarIcons(R.color.white);
                this.activity.profileImage.bringToFront();
            }

            this.activity.profileImage.setTranslationY((float) offset / this.scaleRatio);
        } else if (!this.collapsed) {
            this.activity.tintToolbarIcons(R.color.black);
            appBarLayout.bringToFront();
            this.activity.profileImage.setTranslationY(this.maxTranslation);
            this.collapsed = true;
            // Places the image for the scroll position it already has, rather than waiting for the
            // next scroll event to move it.
            this.onScrollChange(this.scrollView, this.scrollView.getScrollX(), this.scrollView.getScrollY(), this.scrollView.getScrollX(), this.scrollView.getScrollY());
        }

    }

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
        if (this.collapsed) {
            // When collapsed, the image scrolls with the content. With a maxTranslation of 100 and
            // a scrollY of 40, the image sits at 60.
            this.activity.profileImage.setTranslationY(this.maxTranslation - (float) y);
        }

    }
}
