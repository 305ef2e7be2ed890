/*
 * Sizes the screen around a navigation menu and picks the fragment that shows it, then opens what
 * the user picks in that menu. Subclasses supply the menu settings and the root item. updateLayout
 * reads both, sets the background image and the weights of the top placeholder and fragment
 * container for the current orientation, and installs a fragment. That fragment receives its
 * settings as a parcel in its arguments. onItemReady handles a picked item: a plain item goes to a
 * NavigationTask, and a submenu opens SubmenuNavigationActivity, whose header text is then set by
 * loadHeaderText.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MenuLayout;
import de.mirorix.application.MenuLayoutConfig;
import de.mirorix.iconnav.NavigationGridFragment;
import de.mirorix.iconnav.CenteredNavigationGridFragment;
import de.mirorix.iconnav.NavigationListFragment;
import de.mirorix.iconnav.NavigationPagerFragment;
import de.mirorix.iconnav.NavigationProperties;
import de.mirorix.images.ImageHelper;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationItemListener;
import de.mirorix.navigation.NavigationTask;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.util.LayoutUtils;

/**
 * Base activity that shows a navigation menu fragment.
 */
public abstract class NavigationBaseActivity extends SingleFragmentActivity
        implements NavigationItemListener {

    /**
     * Holds the last task started by onItemReady, so a newer selection can cancel it before
     * starting another.
     */
    private NavigationTask navigationTask;
    /**
     * Stays null until updateLayout has chosen a fragment for a known menu layout;
     * getContentFragment returns it.
     */
    private Fragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the superclass setup, so the toolbar title set here is applied to an activity
        // that is already created.
        loadHeaderText();
    }

    /**
     * Load the headerText from this activities intent and show it as header text.
     */
    private void loadHeaderText() {
        // The "headerText" key matches the extra that onItemReady adds when it opens a submenu, so
        // a submenu screen shows the title of the item that opened it.
        String headerText = this.getIntent().getStringExtra("headerText");
        // With no extra, the toolbar title is left unchanged.
        if (headerText != null) {
            setToolbarTitle(headerText);
        }
    }

    /**
     * Supplies the background image, margins, background alignment and menu layout that
     * updateLayout reads several times per call.
     */
    protected abstract MenuLayoutConfig getAppSettings();

    /**
     * The root item is passed to the chosen fragment inside NavigationProperties.
     */
    protected abstract NavigationItem getNavigationRoot();

    /**
     * Expects the current layout to contain the container, background image, top placeholder and
     * weighted linear layout; only the container is checked for null, and without it no sizing or
     * fragment change happens at all.
     */
    protected void updateLayout(Configuration newConfiguration) {

        FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.fragment_container);
        ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);
        ImageHelper.displayImageForScreen(this, backgroundImage,
                getAppSettings().getImageResId());

        View viewTop = this.findViewById(R.id.placeholder_top);

        if (frameLayout != null) {
            if (getAppSettings().isAlignBackgroundOnTop()) {
                // A top-aligned background is pushed down by the available height, less the action
                // bar height while the bar is showing.
                backgroundImage.setPadding(0, LayoutUtils.getAvailableHeightPx(this)
                        - (isActionBarShowing() ? LayoutUtils.getActionBarHeight(this) : 0), 0, 0);
            } else {
                // Otherwise the bottom padding is set, using the height that accounts for the
                // action bar when it is visible.
                backgroundImage.setPadding(0, 0, 0, isActionBarShowing()
                        ? LayoutUtils.getAvailableHeightPxWithActionBar(this)
                        : LayoutUtils.getAvailableHeightPx(this));
            }

            float percent = isActionBarShowing() ? LayoutUtils.getAvailableSpacePercent(this)
                    : LayoutUtils.getAvailableSpacePercentRaw(this);

            // The weight sum is 100 plus the extra space percentage, for example 100 + 10 = 110;
            // in landscape the whole sum goes to the fragment container.
            float newWeightSum = 100.0f + percent;
            LinearLayout linearLayoutWeight =
                    (LinearLayout) this.findViewById(R.id.linearlayout_weighted_navigation);
            linearLayoutWeight.setWeightSum(newWeightSum);
            MenuLayout menuLayout = getAppSettings().getLayout();

            if (newConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Use whole space for navigation and fill height automatically
                LinearLayout.LayoutParams viewTopParams;
                viewTopParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.0f);
                viewTop.setLayoutParams(viewTopParams);

                LinearLayout.LayoutParams frameLayoutParams;
                frameLayoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, newWeightSum);
                frameLayout.setLayoutParams(frameLayoutParams);

                backgroundImage.setVisibility(View.GONE);
            } else if (newConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                float iconGridSize =
                        LayoutUtils.adjustIconGridMargin(menuLayout, getAppSettings().getMarginTopPercent(),
                                getAppSettings().getMarginBottomPercent(), this);
                // True only when the icon grid takes space and the background is not both
                // top-aligned and behind a transparent menu; in that case the top placeholder gets
                // the extra percentage.
                boolean topBoundsVisible = iconGridSize != 0.0f
                        && (!getAppSettings().isAlignBackgroundOnTop() || !menuLayout.isTransparent());

                // Setting layout margins
                LinearLayout.LayoutParams viewTopParams;
                viewTopParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
                        topBoundsVisible ? iconGridSize + percent : iconGridSize);
                viewTop.setLayoutParams(viewTopParams);

                // Reused flag: it is now true when the background is top-aligned or the menu is
                // transparent and the top did not take the extra percentage, so at most one of the
                // two views receives it. For example, with grid 20, bottom margin 5, percent 10
                // and a top-aligned transparent layout, the top weight is 20 and the container
                // weight is 100 - 20 - 5 + 10 = 85.
                topBoundsVisible = (getAppSettings().isAlignBackgroundOnTop() || menuLayout.isTransparent())
                        && !topBoundsVisible;
                LinearLayout.LayoutParams frameLayoutParams;
                frameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,
                        100.0f - iconGridSize - getAppSettings().getMarginBottomPercent()
                                + (topBoundsVisible ? percent : 0.0f));
                frameLayout.setLayoutParams(frameLayoutParams);
                backgroundImage.setVisibility(View.VISIBLE);
            }

            // Choose and configure Fragment
            switch (menuLayout) {
                // Each pair of layout values maps to one fragment class: list layouts to the list
                // fragment, paged and plain grids to the pager, the ADAC variants to the grid
                // fragment, and vertical grids to the centered grid.
                case LIST:
                case LISTWITHICONS:
                    contentFragment = new NavigationListFragment();
                    break;
                case ICONGRID:
                case ICONGRIDTRANSPARENT:
                    contentFragment = new NavigationPagerFragment();
                    break;
                case ICONGRIDADAC:
                case ICONLISTADAC:
                    contentFragment = new NavigationGridFragment();
                    break;
                case ICONGRIDVERTICAL:
                case ICONGRIDVERTICALTRANSPARENT:
                    contentFragment = new CenteredNavigationGridFragment();
                    break;
                default:
                    break;
            }

            NavigationProperties properties = new NavigationProperties();
            properties.setItem(getNavigationRoot());
            properties.setPosition(getAppSettings().getDividerColorResId());
            properties.setDisplayMode(menuLayout);
            properties.setConfiguration(newConfiguration);
            Bundle fragmentBundle = new Bundle();
            // The fragment reads its root item, layout mode and configuration from this argument
            // key.
            fragmentBundle.putParcelable("navigation_properties", properties);
            contentFragment.setArguments(fragmentBundle);
            // Every call builds and installs a new fragment, so rotating or calling updateLayout
            // again replaces the menu.
            replaceFragment(contentFragment);
        }
    }

    @Override
    public void onItemReady(NavigationItem item) {
        // Show submenu or start activity by intent
        if (!item.isSubmenu()) {
            // Only one navigation task runs at a time; the previous one is cancelled with
            // interruption allowed.
            if (this.navigationTask != null) {
                this.navigationTask.cancel(true);
            }
            this.navigationTask = new NavigationTask(this);
            // The task is given this activity and the single item to open.
            this.navigationTask.execute(new NavigationItem[]{item});
        } else {
            Intent subMenuIntent = new Intent(this, SubmenuNavigationActivity.class);
            // The whole item is passed so the submenu screen can show its children, and its title
            // becomes that screen's header text.
            subMenuIntent.putExtra("navigationMenu", item);
            subMenuIntent.putExtra("headerText", item.getTitle());
            try {
                startActivity(subMenuIntent);
            } catch (Exception e) {
                // If starting the activity fails, the user sees a long toast instead of a crash.
                Toast.makeText(this, R.string.no_activity_found_msg, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Return the current content fragment.
     *
     * @return content fragment
     */
    protected Fragment getContentFragment() {
        return contentFragment;
    }
}
