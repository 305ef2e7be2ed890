/*
 * Search and filter screen for one tree type, which is taken from the intent and defaults to TOUR.
 * The current category and region come from that type's SearchFilterPreferences and go into a
 * SearchFragment together with the root id and source ids from the intent. Each choice the
 * fragment reports is written straight back into those preferences, with no separate confirm step.
 * Under ICONGRIDADAC, a missing saved region is replaced by either the device position or all
 * regions. The reset menu item clears the fragment through reset().
 */
package de.mirorix.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.MenuLayout;
import de.mirorix.application.SearchFilterPreferences;
import de.mirorix.application.Services;
import de.mirorix.launcher.SearchFragment;
import de.mirorix.launcher.WWFilterCallbacks;
import de.mirorix.location.LocationTracker;
import de.mirorix.objects.TreeType;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.util.DebugLog;
import de.mirorix.util.FullscreenAdManager;

/**
 * Suche/Filter
 */
public class WWFilterActivity extends SingleFragmentActivity
        implements WWFilterCallbacks {

    /**
     * Created in onCreate and needed by the reset menu item.
     */
    private SearchFragment filterView;
    /**
     * Per-tree-type preferences, filled in onCreate before any callback can run.
     */
    private SearchFilterPreferences settings;

    @Override
    public void onCategoryChosen(String categoryId, String categoryName) {
        settings.setSelectedCategory(categoryId, categoryName);
    }

    /**
     * The region is always stored. Only a non-null geocoder result is added to the last-searched
     * list, keyed by the location id. Both branches log at error level.
     */
    @Override
    public void onRegionChosen(String locationId, String locationName, String geocoderResult) {
        settings.setSelectedRegion(locationId, locationName);
        if (geocoderResult != null) {
            settings.addLastSearched(locationId, geocoderResult);
            DebugLog.error(getClass(), "geocoderResult is " + geocoderResult);
        } else {
            DebugLog.error(getClass(), "geocoderResult is null");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String[] sourceIds = getIntent().getStringArrayExtra("source_ids");
        String type = getIntent().getStringExtra("treeType");
        // valueOf throws IllegalArgumentException for a name that is not a TreeType constant.
        TreeType treeType = type != null ? TreeType.valueOf(type) : TreeType.TOUR;
        String rootId = getIntent().getStringExtra("categoryRootId");

        setToolbarTitle(treeType == TreeType.TOUR
                ? R.string.Touren_finden
                : R.string.Finden);

        settings = Services.getSearchFilterPreferences(treeType);
        String selCategoryId = settings.getSelectedCategoryIds();
        String selCategoryName = settings.getSelectedCategoryName();
        String selRegionId = settings.getSelectedRegionId();
        String selRegionName = settings.getSelectedRegionName();

        // Applies only under ICONGRIDADAC with no saved region. A known device location selects
        // "useUserLocationAsRegion", otherwise "useAllRegions" is used. These defaults go only to
        // the fragment here; they reach the preferences only if the user then picks a region.
        if (MenuLayout.getMenuLayout() == MenuLayout.ICONGRIDADAC
                && selRegionId == null) {
            if (LocationTracker.getInstance().getLocation() != null) {
                selRegionId = "useUserLocationAsRegion";
                selRegionName = getString(R.string.Aktuelle_Position);
            } else {
                selRegionId = "useAllRegions";
                selRegionName = getString(R.string.Alle_Regionen);
            }
        }

        filterView = SearchFragment.create(treeType, rootId, sourceIds, selCategoryId, selCategoryName,
                selRegionId, selRegionName);
        // The listener is set before the fragment is attached, so the first choice already reaches
        // the preferences.
        filterView.setListener(this);
        replaceFragment(filterView);

        if (AppConfig2.isAdmobIncluded()) {
            new FullscreenAdManager(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reset_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean lSelected = false;
        if (item.getItemId() == R.id.reset_menu_item) {
            // Reset runs in the fragment. Whether the stored preferences change depends on the
            // callbacks it then fires.
            filterView.reset();
            lSelected = true;
        } else {
            lSelected = super.onOptionsItemSelected(item);
        }
        return lSelected;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Delegates unchanged; the reset item stays visible at all times.
        boolean lPrepared = super.onPrepareOptionsMenu(menu);
        return lPrepared;
    }

}
