/*
 * Fetches a category tree from TourDataManager, optionally narrows it by a filter expression, and
 * hands the result to the chooser activity. doInBackground passes its TreeType arguments to
 * loadCategory, which reads only the first one. onPostExecute then shows a connection-error dialog
 * for a null tree, or passes a non-null tree to the listener set through setListener. Without a
 * listener, a loaded tree is dropped.
 */
package de.mirorix.activities;

import android.content.Context;

import com.drasator.common.AsyncJob;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.TourDataManager;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;

/**
 * Loads the category tree in background.
 */
class CategoryLoadTask extends AsyncJob {

    private CategoryItemCallback listener;

    final CategoryChooserActivity activity;

    private String filterExpression;

    private TourDataManager categoryProvider;

    public CategoryLoadTask(CategoryChooserActivity activityPar, final Context context, final String filterExpressionPar) {
        super();
        this.activity = activityPar;
        categoryProvider = TourDataManager.getInstance(context);
        filterExpression = filterExpressionPar;
    }

    protected CategoryItem loadCategory(final TreeType... params) {
        CategoryItem root = categoryProvider.getCategoryItem(params[0]);

        // A null expression, or one that starts with neither known prefix, returns the tree
        // unfiltered.
        if (filterExpression != null) {
            if (filterExpression.startsWith("prefix=")) {
                // The value drops its first and last character, so prefix="Rad" filters by Rad. A
                // value shorter than two characters leaves the tree unfiltered.
                String value = filterExpression.replace("prefix=", "");
                if (value.length() >= 2) {
                    root = root.filterByName(value.substring(1, value.length() - 1));
                }
            } else if (filterExpression.startsWith("tagPrefix=")) {
                // Same first-and-last-character rule as the prefix case, but filtering by tag, so
                // tagPrefix="hike" filters by hike.
                String value = filterExpression.replace("tagPrefix=", "");
                if (value.length() >= 2) {
                    root = root.filterByTag(value.substring(1, value.length() - 1));
                }
            }
        }

        return root;
    }

    public void setListener(final CategoryItemCallback listenerPar) {
        listener = listenerPar;
    }

    protected void onCategoryLoaded(final CategoryItem category) {
        // A null result stands for a failed load and is reported as a connection problem.
        if (category == null) {
            activity.showNegativeDialog(R.string.Verbindungsfehler,
                    R.string.Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_);

        } else if (listener != null) {
            listener.onCategorySelected(category);
        }
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return loadCategory((TreeType[]) params);
    }

    @Override
    protected void onPostExecute(final Object result) {
        onCategoryLoaded((CategoryItem) result);
    }
}
