/*
 * Base for the search filter screens: holds the chosen category and region, lets the user pick
 * them in chooser activities, and launches DetailListTabActivity with them. create picks the
 * subclass from MenuLayout and stores the initial selection in the arguments, which onCreate reads
 * back. setCategory and setRegion carry every change: they turn half-set pairs into nulls, call
 * the subclass's updateViews, then notify the optional WWFilterCallbacks listener. Chooser results
 * return in onActivityResult under request code 11 for category and 12 for region.
 */
package de.mirorix.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.activities.CategoryChooserActivity;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.MenuLayout;
import de.mirorix.framework.ActivityResults;
import de.mirorix.location.LocationRequester;
import de.mirorix.objects.TreeType;
import de.mirorix.util.DebugLog;
import de.mirorix.util.SortMode;

public abstract class SearchFragment extends Fragment {

    private WWFilterCallbacks listener;

    protected TreeType treeType;
    protected String categoryRootId;

    /**
     * setCategory and setRegion keep each id and name pair both set or both null; onCreate reads
     * them from the arguments one by one.
     */
    protected String categoryIds = null;
    protected String regionId = null;
    protected String categoryName = null;
    protected String regionName = null;
    protected String[] sourceIds;

    /**
     * Set only together with a region, and cleared when the region is reset.
     */
    private String regionBoundingBox = null;

    public static SearchFragment create(TreeType treeType, String categoryRootId, String[] sourceIds, String selectedCategoryIds, String selectedCategoryName, String selectedRegionId, String selectedRegionName) {
        SearchFragment wwButtonLayout;
        // ICONGRIDADAC gets BaseButtonLayout; every other layout gets OnItemSelectedListener.
        switch (MenuLayout.getMenuLayout()) {
            case ICONGRIDADAC:
                wwButtonLayout = new BaseButtonLayout();
                break;
            default:
                wwButtonLayout = new OnItemSelectedListener();
                break;
        }
        Bundle args = new Bundle();
        // Stored by enum name so onCreate can restore it with valueOf.
        args.putString("treeType", treeType.name());
        args.putString("categoryRootId", categoryRootId);
        args.putStringArray("source_ids", sourceIds);
        args.putString("selected_category_ids", selectedCategoryIds);
        args.putString("selected_category_name", selectedCategoryName);
        args.putString("selected_region_id", selectedRegionId);
        // No bounding box is put here, so the "selected_region_bounding_box" read in onCreate
        // stays null for fragments built this way.
        args.putString("selected_region_name", selectedRegionName);
        wwButtonLayout.setArguments(args);
        return wwButtonLayout;
    }

    public void reset() {
        setCategory(null, null);
        setRegion(null, null, null, null);
    }

    public void setListener(WWFilterCallbacks listener) {
        this.listener = listener;
    }

    public void search(String searchString) {
        Intent intent = new Intent(getActivity(), DetailListTabActivity.class);

        // Searches with text but no category get mode 14; all others, including category plus
        // text, get mode 10.
        if (categoryIds == null && searchString != null)
            intent.putExtra("ACTIVITY_MODE", 14);
        else
            intent.putExtra("ACTIVITY_MODE", 10);

        intent.putExtra("categoryIds", categoryIds);
        intent.putExtra("searchString", searchString);
        intent.putExtra("treeType", treeType.name());
        intent.putExtra("headerText", categoryName);
        intent.putExtra("source_ids", sourceIds);

        if (regionId != null && regionId.equals("useUserLocationAsRegion")) {
            //start location requester

            LocationRequester locationRequester = new LocationRequester(getActivity());
            // The activity is not started here: the prepared intent goes to
            // DistanceLocationListener together with this fragment.
            locationRequester.setCallback(new DistanceLocationListener(this, intent));
            locationRequester.requestLocation();
        } else {
            // Null and "useAllRegions" add no region extras; any other id adds a one-element
            // region array, the bounding box and the distance-or-rank start tab.
            if (regionId != null && !regionId.equals("useAllRegions")) {
                intent.putExtra("startTabKey", SortMode.DISTANCEORRANK.name());
                intent.putExtra("regions", new String[]{regionId});
                intent.putExtra("regionBoundingBox", regionBoundingBox);
            }

            startActivity(intent);
        }
    }

    protected final void setCategory(String categoryIds, String categoryName) {
        // Either value null clears both, so ("12", null) leaves no category.
        if (categoryIds == null || categoryName == null) {
            //resetting category variables
            this.categoryIds = null;
            this.categoryName = null;

        } else {
            this.categoryIds = categoryIds;
            this.categoryName = categoryName;
        }
        // Views are updated before the listener fires, so they already show the new state when it
        // reacts.
        updateViews();
        if (listener != null) {
            listener.onCategoryChosen(this.categoryIds, this.categoryName);
        }
    }

    protected final void setRegion(String regionId, String regionName, String boundingBox, String geocoderResult) {
        // Same pairing rule as setCategory, and it also clears the bounding box.
        if (regionId == null || regionName == null) {
            //resetting region variables
            this.regionId = null;
            this.regionName = null;
            this.regionBoundingBox = null;

        } else {
            this.regionId = regionId;
            this.regionName = regionName;
            this.regionBoundingBox = boundingBox;
        }

        updateViews();
        if (listener != null) {
            // The geocoder result is only passed on and is never stored.
            listener.onRegionChosen(this.regionId, this.regionName, geocoderResult);
        }
    }

    public abstract void updateViews();

    protected String getChooserTitle() {
        // The TOUR tree type gets the activity prompt; every other tree type gets the category
        // prompt.
        return getString(treeType == TreeType.TOUR ? R.string.Aktivitaet_waehlen : R.string.Kategorie_waehlen);
    }

    protected int getFindButtonTextRes() {
        return treeType == TreeType.TOUR ? R.string.Touren_finden : R.string.Finden;
    }

    // ========================================================================================
    // choosers and activity result

    public void openCategoryChooser() {
        Intent intent = new Intent(getActivity(), CategoryChooserActivity.class);
        intent.putExtra("headerText", getChooserTitle());
        intent.putExtra("addAllOption", AppConfig2.isShowAllObjectsOption());
        intent.putExtra("treeType", treeType.name());
        intent.putExtra("categoryRootId", categoryRootId);
        // Request code 11 is matched in onActivityResult.
        startActivityForResult(intent, 11);
    }

    public void openRegionChooser() {
        Intent intent = new Intent(getActivity(), RegionChooserActivity.class);
        intent.putExtra("categoryIds", categoryIds);
        intent.putExtra("headerText", getString(R.string.Region_waehlen));
        intent.putExtra("source_ids", sourceIds);
        intent.putExtra("treeType", treeType.name());
        // Passes the current region so the chooser can mark it.
        intent.putExtra("selectedRegionId", regionId);
        startActivityForResult(intent, 12);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results that are cancelled or carry no data are ignored, so the current selection stays.
        if (ActivityResults.isOkWithData(resultCode, intent)) {
            if (requestCode == 11) {
                setCategory(intent.getStringExtra("categoryIds"), intent.getStringExtra("categoryName"));
            } else if (requestCode == 12) {
                setRegion(intent.getStringExtra("regionId"), intent.getStringExtra("regionName"), intent.getStringExtra("regionBoundingBox"), intent.getStringExtra("regionGeocoderResult"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String categoryRootString = args.getString("treeType");

            // A missing tree type defaults to TOUR; an unknown name makes valueOf throw
            // IllegalArgumentException.
            treeType = categoryRootString != null ? TreeType.valueOf(categoryRootString) : TreeType.TOUR;
            categoryRootId = args.getString("categoryRootId");
            sourceIds = args.getStringArray("source_ids");
            categoryIds = args.getString("selected_category_ids");
            categoryName = args.getString("selected_category_name");
            regionId = args.getString("selected_region_id");
            regionName = args.getString("selected_region_name");
            regionBoundingBox = args.getString("selected_region_bounding_box");
        }

        DebugLog.error(getClass(), "OnCreate");
    }
}
