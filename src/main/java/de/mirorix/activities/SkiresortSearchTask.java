/*
 * Searches ski resorts in the background and then opens the results in a list. doInBackground
 * passes the first two strings to the API cache search and returns the matching ids, or null when
 * nothing is found or anything fails. On the main thread, showSearchResults starts
 * DetailListTabActivity with the ids and the skiresort activity's header text, snow report flag
 * and category ids, and otherwise shows a no-result dialog.
 */
package de.mirorix.activities;

import android.content.Intent;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.objects.TreeType;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;

class SkiresortSearchTask extends ActivityProgressTask {
    final SkiresortActivity skiresortActivity;

    public SkiresortSearchTask(final SkiresortActivity mThis, final BaseActivity activity) {
        super(activity);
        skiresortActivity = mThis;
    }

    @Override
    protected void onPrepare() {
        cancel(false);
    }

    /**
     * Needs at least two strings; with fewer, the index error is caught below and the method
     * returns null.
     */
    protected String[] searchSkiresorts(final String... categoryIds) {
        try {
            // Search for matching objects
            ArrayList<String> results = ApiCache.getInstance(skiresortActivity).searchTourOrPois(categoryIds[0],
                    categoryIds[1]);
            DebugLog.error(getClass(), "Searchresult: size = " + results.size());
            // An empty list also returns null, not an empty array, so the caller handles "no hits"
            // and "failed" the same way.
            if (results.size() > 0) {
                String[] resultIds = new String[results.size()];
                results.toArray(resultIds);
                return resultIds;
            }
        } catch (Exception e) {
            // ignored, treated as no result
        }
        // Any exception, including a null result list from the search, becomes null.
        return null;
    }

    protected void showSearchResults(final String[] results) {
        // Runs the base class's post-execute handling before acting on the results.
        super.onPostExecute(results);
        // Start a list activity, if ids have been returned
        if (skiresortActivity.categoryIds != null && results != null && results.length != 0) {
            // Displaying the results in a list
            Intent listIntent = new Intent(skiresortActivity, DetailListTabActivity.class);
            listIntent.putExtra("headerText", skiresortActivity.headerText);
            listIntent.putExtra("treeType", TreeType.SKIRESORT.name());
            listIntent.putExtra("objectIds", results);
            listIntent.putExtra("ACTIVITY_MODE", 14);
            // The list screen receives the same snow report flag and category ids, so it can
            // repeat the search context.
            listIntent.putExtra("snowreport", skiresortActivity.snowReport);
            listIntent.putExtra("categoryIds", skiresortActivity.categoryIds);
            skiresortActivity.startActivity(listIntent);

            // In snow report mode the skiresort screen closes once the list is started, so going
            // back skips it.
            if (skiresortActivity.snowReport) {
                skiresortActivity.finish();
            }
        } else {
            skiresortActivity.showInfoDialog(
R.string.Kein_Ergebnis, R.string.Die_Suche_war_leider_erfolglos);
        }
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // The task must be started with a String array; any other array type fails this cast.
        return searchSkiresorts((String[]) params);
    }

    @Override
    protected void onPostExecute(final Object result) {
        showSearchResults((String[]) result);
    }
}
