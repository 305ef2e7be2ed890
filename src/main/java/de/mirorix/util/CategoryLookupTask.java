/*
 * Looks up category items by id on a background thread and reports them to a CategoryListener.
 * doInBackground hands the ids to lookupCategories, which resolves each one through findCategory.
 * Each hit is published as a tree type and item pair, which onProgressUpdate passes on, and all
 * hits go through onPostExecute to deliverResult. Cancellation is checked before each id and
 * before each tree searched.
 */
package de.mirorix.util;

import android.content.Context;
import android.util.Pair;

import com.drasator.common.AsyncJob;

import de.mirorix.api.TourDataManager;
import de.mirorix.application.AppConfig2;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CategoryLookupTask extends AsyncJob<String, Object, CategoryItem[]> {

    private CategoryListener listener;
    private TourDataManager dataSource;

    public CategoryLookupTask(Context c, CategoryListener listener) {
        this.listener = listener;
        this.dataSource = TourDataManager.getInstance(c);
    }

    /**
     * When the app has conditions, the id "conditions" returns the root of the condition tree
     * itself. Any other id is searched in the POI, hut, ski resort and top tip trees in that
     * order, and the first tree holding it wins.
     */
    private Pair<TreeType, CategoryItem> findCategory(String id) {
        if (AppConfig2.hasConditions() && "conditions".equals(id)) {
            return new Pair<TreeType, CategoryItem>(TreeType.CONDITION,
                dataSource.getCategoryItem(TreeType.CONDITION, false));
        } else {
            List<TreeType> types = new ArrayList<TreeType>();

            types.add(TreeType.POI);
            types.add(TreeType.HUT);
            types.add(TreeType.SKIRESORT);
            types.add(TreeType.TOPTIP);

            for (TreeType type : types) {
                if (isCancelled()) {
                    // Returning null on cancellation makes lookupCategories treat the id as not
                    // found.
                    return null;
                }
                CategoryItem item = dataSource.getCategoryItem(type, false);

                if (item != null) {
                    item = item.findById(id);

                    if (item != null) {
                        return new Pair<TreeType, CategoryItem>(type, item);
                    }
                }
            }
            return null;
        }
    }

    public void deliverResult(CategoryItem[] items) {
        // An empty result never reaches the listener, so onCategoriesFound only sees at least one
        // item.
        if (listener != null && items.length > 0) {
            listener.onCategoriesFound(items);
        }
    }

    protected CategoryItem[] lookupCategories(String... categoryIds) {
        List<CategoryItem> results = new ArrayList<CategoryItem>();
        List<String> ids = new ArrayList<String>(Arrays.asList(categoryIds));

        for (Iterator<String> it = ids.iterator(); it.hasNext();) {
            if (isCancelled()) {
                break;
            }
            String id = it.next();
            Pair<TreeType, CategoryItem> found = findCategory(id);

            // Example: for ids 12, conditions and 99, with 12 in the hut tree, conditions enabled
            // and 99 in no tree, there are two progress calls and the result holds the hut item,
            // then the condition root, in input order.
            if (found != null && found.second != null) {
                DebugLog.error(getClass(), "found " + id + " in tree " + found.first.name());
                results.add(found.second);
                it.remove();
                publishProgress(found.first, found.second);
            }
        }
        return results.toArray(new CategoryItem[results.size()]);
    }

    @Override
    protected CategoryItem[] doInBackground(String... params) {
        return lookupCategories(params);
    }

    @Override
    public void onPostExecute(CategoryItem[] result) {
        deliverResult(result);
    }

    @Override
    public void onProgressUpdate(Object... progress) {
        if (listener != null && progress.length > 1) {
            listener.onCategoryProgress((TreeType) progress[0], (CategoryItem) progress[1]);
        }
    }
}
