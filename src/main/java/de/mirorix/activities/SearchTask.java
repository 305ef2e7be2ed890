/*
 * Runs a background search that turns a comma-separated category list and a query string into a
 * list of tours and POIs the activity has already loaded. When the intent names a tree type,
 * parent categories are first expanded into their child ids. Each category is searched through the
 * API client, and the returned ids are matched against the activity's object container. The
 * matches are run through the list options and stored back in the container. After the search, the
 * task shows either an info dialog or the results, titled with the decoded query.
 */
package de.mirorix.activities;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ResultListHelper;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.ui.ToolbarActivity;
import de.mirorix.util.DebugLog;
import de.mirorix.util.TextHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** task that loads the detail results of a search query, with the given category */
class SearchTask extends ActivityProgressTask {

    final DetailListTabActivity activity;
    private String searchQuery;

    // optional argument
    private TreeType treeType;

    /**
     * The toolbar activity fills both base-class arguments, and its intent supplies the optional
     * "treeType" extra. parentActivity supplies the API store, API client, object container and
     * result display used later.
     */
    public SearchTask(DetailListTabActivity parentActivity, ToolbarActivity activity) {
        super(activity, activity);
        this.activity = parentActivity;

        // parse tree type from intent
        String treeTypeString = activity.getIntent().getStringExtra("treeType");
        if (treeTypeString != null) {
            // valueOf throws IllegalArgumentException for any name that is not a TreeType
            // constant, so the extra must hold an exact enum name.
            treeType = TreeType.valueOf(treeTypeString);
        }
    }

    /**
     * msg[0] holds the comma-separated category ids and msg[1] holds the query. With fewer than
     * two entries, the array access throws before the try block is reached.
     */
    protected Boolean searchCategories(String... msg) {
        // parse categories from source string
        String[] sourceCategories = msg[0].split(",");

        // check for parent categories and add its children
        ArrayList<String> categoryIds = new ArrayList<>();

        if (treeType != null) {
            CategoryItem rootItem = this.activity.apiStore.getCategoryItem(treeType);
            for (String categoryId : sourceCategories) {
                CategoryItem selectedItem = rootItem.findById(categoryId);

                // A category that is found and has children is replaced by the ids from
                // getChildrenIds(false). Unknown ids and leaf categories are kept as given. For
                // example, with "a,b", where a has children c and d and b is a leaf, the search
                // runs over c, d and b.
                if (selectedItem != null && selectedItem.hasChildren()) {
                    DebugLog.debug(getClass(),
                            "search in parent category: " + selectedItem.getName());
                    // add children categories to list
                    categoryIds.addAll(selectedItem.getChildrenIds(false));
                } else {
                    DebugLog.debug(getClass(), "search in category: " + categoryId);
                    // add category itself to list
                    categoryIds.add(categoryId);
                }
            }
        }

        // fall back to the source categories
        if (categoryIds.size() == 0) {
            // Reached when no tree type was given, or when expansion yielded no ids. The raw split
            // ids are then searched unchanged.
            categoryIds.addAll(Arrays.asList(sourceCategories));
        }

        // search query is second argument
        this.searchQuery = msg[1];

        try {
            List<TourOrPoi> searchResults = new ArrayList<>();

            // categories list
            for (String catId : categoryIds) {
                // fetch search results for category
                ArrayList<String> searchResultIds = this.activity.apiClient
                        .searchTourOrPois(this.searchQuery, catId);

                DebugLog
                        .error(getClass(),
                                searchResultIds.size() + " search results for category " + catId);


                // Each returned id is matched by a linear scan of the object container, and ids
                // not found there are dropped. An object that two categories both return is added
                // twice.
                for (String resid : searchResultIds) {
                    for (TourOrPoi resTourOrPoi : this.activity.getObjectContainer()) {
                        if (resTourOrPoi.getId().equals(resid)) {
                            searchResults.add(resTourOrPoi);
                            break;
                        }
                    }
                }
            }

            ResultListHelper.apply(searchResults,
                    this.activity.getListOptions());

            this.activity.getObjectContainer().setSearchResult(searchResults);

            // The container decides whether what was stored counts as a hit. Any exception during
            // the search yields false, which leads to the no-result dialog.
            return this.activity.getObjectContainer().hasSearchResult();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPrepare() {
        this.cancel(false);
    }

    protected void showSearchResult(Boolean result) {
        // The base post-execute step runs with the result before this task decides what to show.
        super.onPostExecute(result);

        if (!isCancelled()) {
            if (!result) {
                this.activity
                        .showInfoDialog(R.string.Kein_Ergebnis,
                                R.string.Die_Suche_war_leider_erfolglos);
            } else {
                // The query is URL-decoded only for the title. For example, "caf%C3%A9+bar"
                // becomes "café bar". If decoding fails, the encoded text is shown as it is.
                try {
                    // decode
                    this.searchQuery = URLDecoder.decode(this.searchQuery, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // try with the encoded string
                    DebugLog.error(getClass(), "searchTask: encode error");
                }

                this.activity
                        .showSearchResults(this.activity
                                .getString(
                                        R.string.Suche_nach,
                                        this.searchQuery));
            }
        }

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The array passed to execute must really be a String[]; otherwise this cast throws
        // ClassCastException.
        return searchCategories((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object arg) {
        showSearchResult((Boolean) arg);

    }
}
