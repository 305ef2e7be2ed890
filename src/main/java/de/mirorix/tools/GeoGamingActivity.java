/*
 * Lists geo-gaming items in a single distance list with the tab bar hidden. Every resume switches
 * loading on, registers the list fragment as container listener and starts a load without a
 * progress dialog. loadWithCallback starts one with a dialog and wraps the given category
 * listener. startGame stores a new CollectorRequest with the callback, then runs GeoGamesLoader in
 * the background and hands its result to GeoGamesResultHandler. refreshList replaces the
 * container's contents with a result set.
 */
package de.mirorix.tools;

import android.os.Bundle;

import de.mirorix.activities.BaseDetailListActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.CategoryUpdateListener;
import de.mirorix.application.AppConfig2;
import de.mirorix.fragments.DetailListFragment;
import de.mirorix.fragments.TourSortOption;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.ui.FragmentTab;

import java.util.Set;

/**
 * Geo-Gaming screen Activity
 */
public class GeoGamingActivity extends BaseDetailListActivity {

    /**
     * geo-gaming loading request
     */
    CollectorRequest gameTask;

    /**
     * Creates the loading request with the given callback and starts the loader in the background
     */
    private void startGame(final CollectorCallback rfcCallback, final boolean withProgressDialog) {
        // The field is replaced on every start, so only the latest request is kept.
        gameTask = new CollectorRequest(this);
        gameTask.setCallback(rfcCallback);
        com.drasator.common.AsyncRunner.executeWithResult(new GeoGamesLoader(this, this, withProgressDialog), new GeoGamesResultHandler(this));
    }

    /**
     * Unlike the collector screen, this allows the fragment to refresh its elements before the
     * container is cleared and refilled with the given set.
     */
    void refreshList(final Set<TourOrPoi> items) {
        supportInvalidateOptionsMenu();
        final DetailListFragment fragment = getListFragment();
        if (fragment != null && fragment.getArguments() != null) {
            fragment.getArguments().putBoolean("IDetailListFragment-resetListPosition", true);
            fragment.getArguments().putBoolean("allow_refresh_elements", true);
            fragment.showEmptyState();
        }

        getObjectContainer().clearElements();
        getObjectContainer().addPublishedOrOwn(items);
    }

    /**
     * Assumes the current fragment is the DetailListFragment added in onCreate.
     */
    private DetailListFragment getListFragment() {
        return (DetailListFragment) getCurrentFragment();
    }

    @Override
    public void loadWithCallback(CategoryUpdateListener callback) {
        startGame(new GeoGamingCallback(this, callback), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(AppConfig2.getGeogameTitle());

        // The tab is added only on a fresh start.
        if (savedInstanceState == null) {
            final Bundle details = new Bundle();
            details.putString("IDetailListFragment-tabtype", TourSortOption.DISTANCE.name());
            setTabLayoutHidden(true);
            addTabs(new FragmentTab(getString(R.string.Entfernung), TourSortOption.DISTANCE.name(), DetailListFragment.class, details));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setLoading(true);
        getObjectContainer().addListener(getListFragment());
        startGame(new GeoGamingActivityCallback(this), false);
    }
}
