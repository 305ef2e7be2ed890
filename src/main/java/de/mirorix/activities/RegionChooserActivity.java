/*
 * Lets the user choose a region from three tabs (list, geographic, search). The choice is either
 * returned to a caller or used to open a DetailListTabActivity list filtered by that region.
 * onCreate reads the tree type, category, source and preselected region from the intent, builds
 * the tabs and starts RegionLoadTask while no regions are held. getRegions and clearRoute expose
 * the loaded and filtered region lists.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.fragments.RegionListFragment;
import de.mirorix.fragments.RegionSearchFragment;
import de.mirorix.fragments.RegionSpinnerFragment;
import de.mirorix.framework.ActivityResults;
import de.mirorix.location.LocationRequester;
import de.mirorix.objects.Region;
import de.mirorix.objects.TreeType;
import de.mirorix.ui.FragmentTab;
import de.mirorix.ui.TabSelectionListener;
import de.mirorix.ui.TabsActivity;
import de.mirorix.util.SortMode;

import java.util.ArrayList;
import java.util.List;

/** Allows the user to pick a region. */
public class RegionChooserActivity extends TabsActivity implements TabSelectionListener {

    private TreeType treeType;

    private String categoryName;

    private String categoryIds;

    /**
     * categoryIds split on commas, for example "4,7" gives {"4","7"}; null when no categoryIds
     * extra was given.
     */
    String[] categoryIdArray;

    /** The source ids. */
    String[] sourceIds;

    /**
     * selectedRegionId must be read from the intent before this runs; only the geographic tab
     * receives it as an argument, and only when it is set.
     */
    private void setupTabs() {
        // Build tabs
        Bundle params = new Bundle();
        if (selectedRegionId != null) {
            params.putString("selectedRegionId", selectedRegionId);
        }

        FragmentTab[] tabs = new FragmentTab[] { new FragmentTab(getString(R.string.Regionen), "tag_regions", RegionListFragment.class),
                new FragmentTab(getString(R.string.Geografisch), "tag_geo", RegionSpinnerFragment.class, params),
                new FragmentTab(getString(R.string.Suche), "tag_search", RegionSearchFragment.class), };
        addTabs(tabs);
        addSelectionListener(this);
    }

    /**
     * When ActivityResults.setOkResultWithDataIfCalled returns true the screen finishes; otherwise
     * a regionId extra opens the detail list in mode 10 with the category ids, tree type and
     * header.
     */
    public void onRegionChosen(Intent data) {
        if (ActivityResults.setOkResultWithDataIfCalled(this, data)) {
            finish();
        } else if (data.hasExtra("regionId")) {
            // start list
            Intent intent = new Intent(this, DetailListTabActivity.class);
            intent.putExtra("ACTIVITY_MODE", 10);
            intent.putExtra("categoryIds", categoryIds);
            if (treeType != null) {
                intent.putExtra("treeType", treeType.name());
            }
            intent.putExtra("headerText", categoryName);
            String regionId = data.getStringExtra("regionId");
            // The user location case defers the launch to a location request whose listener
            // receives the prepared intent, and no start tab is set for it.
            if (regionId != null && regionId.equals("useUserLocationAsRegion")){
                LocationRequester locRequester = new LocationRequester(RegionChooserActivity.this);
                locRequester.setCallback(new UserLocationListener(RegionChooserActivity.this, intent));
                locRequester.requestLocation();
            } else {
                intent.putExtra("startTabKey", SortMode.RANKING.name());
                // useAllRegions opens the list without a regions filter; any other id becomes a
                // one-element regions array.
                if (regionId != null && !regionId.equals("useAllRegions")) {
                    intent.putExtra("regions", new String[] { regionId });
                }
                startActivity(intent);
            }
        }
    }

    @Override
    public void onTabChanged(String tabKey) {
        // hide soft keyboard
        View view = getCurrentFocus();
        // getCurrentFocus() is null when no view has focus, and then no keyboard is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** Contains all filtered regions */
    public List<Region> clearRoute() {
        // Returns the list instance created empty in onCreate, not a copy, so every caller shares
        // it.
        return filteredRegions;
    }

    public List<Region> getRegions() {
        return regions;
    }

    ApiCache apiService;

    /**
     * onCreate starts RegionLoadTask only while this is null.
     */
    List<Region> regions;

    List<Region> filteredRegions;

    /**
     * @return true if the id array contains at least one id
     */
    public boolean hasCategoryIds() {
        return categoryIdArray != null && categoryIdArray.length > 0;
    }

    private String selectedRegionId;

    // ~~~~~~~~~~~~~~~~~~~ Activity Lifecycle ~~~~~~~~~~~~~~~~~~~ //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiService = ApiCache.getInstance(RegionChooserActivity.this);
        filteredRegions = new ArrayList<>();

        // read parameters from intent
        String treeTypeName = getIntent().getStringExtra("treeType");
        // TreeType.valueOf throws IllegalArgumentException for a name that matches no constant.
        treeType = (treeTypeName != null) ? TreeType.valueOf(treeTypeName) : null;
        categoryName = getIntent().getStringExtra("categoryName");
        categoryIds = getIntent().getStringExtra("categoryIds");
        categoryIdArray = categoryIds != null ? categoryIds.split(",") : null;
        String headerText = getIntent().getStringExtra("headerText");

        if (getIntent().hasExtra("source_ids")) {
            sourceIds = getIntent().getStringArrayExtra("source_ids");
        }
        if (getIntent().hasExtra("selectedRegionId")) {
            selectedRegionId = getIntent().getStringExtra("selectedRegionId");
        }

        // init ui
        setupTabs();
        if (headerText != null) {
            setToolbarTitle(headerText);
        }

        // load data
        if (regions == null) {
            // The task is given this activity twice, as its context and as the target of its
            // results.
            new RegionLoadTask(RegionChooserActivity.this, RegionChooserActivity.this).execute(new Void[0]);
        }
    }
}
