/*
 * Lists the ski regions as a submenu and opens a detail list for the region the user picks,
 * limited to the category ids held in categoryIds. On creation it reads the header and snow-report
 * extras and starts an update task. Search intents that arrive as new intents start a search task
 * with the trimmed query and the same category ids.
 */
package de.mirorix.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.api.TourDataManager;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.objects.RegionType;
import de.mirorix.objects.TreeType;

public class SkiresortActivity extends SubmenuNavigationActivity {

  ApiCache apiCache;
  TourDataManager tourDataManager;
  String headerText;
  String categoryIds;
  boolean snowReport;

  @Override
  protected NavigationItem getNavigationRoot() {
    // The root's URI carries the number of ski regions, and each region becomes a child with its
    // name, id and icon.
    NavigationItem navigationRoot = new NavigationItem("root", "submenu://" + RegionType.getSkiRegions().size());
    for (RegionType region : RegionType.getSkiRegions()) {
      navigationRoot.addChild(new NavigationItem(region.getName(), region.getId(), region.getIconResId()));
    }
    return navigationRoot;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    apiCache = ApiCache.getInstance(SkiresortActivity.this);
    tourDataManager = TourDataManager.getInstance(this);
    headerText = getIntent().getStringExtra("headerText");
    snowReport = getIntent().getBooleanExtra("snowreport", false);

    setToolbarTitle(headerText);

    // The activity is passed in both constructor arguments.
    SkiresortUpdateTask updateTask = new SkiresortUpdateTask(this, this);
    updateTask.execute(new Void[0]);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
      getMenuInflater().inflate(R.menu.search_menu, menu);
    return true;
  }


  @Override
  protected void onNewIntent(final Intent intent) {
    String action = intent.getAction();
    if (Intent.ACTION_SEARCH.equals(action)) {
      String query = intent.getStringExtra(SearchManager.QUERY);
      SkiresortSearchTask searchTask = new SkiresortSearchTask(this, this);
      // The query is trimmed before the search; categoryIds may still be null here if it has not
      // been set.
      searchTask.execute(new String[]{query.trim(), categoryIds});
    }
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case R.id.search_menu_item:
        return onSearchRequested();
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onItemReady(NavigationItem item) {
    // Nothing opens while categoryIds is null. The detail list gets a one-element regions array
    // holding the chosen item's URI.
    if (categoryIds != null) {
      Intent i = new Intent(this, DetailListTabActivity.class);
      String[] regions = new String[]{item.getUri()};
      i.putExtra("headerText", headerText);
      i.putExtra("snowreport", snowReport);
      i.putExtra("regions", regions);
      i.putExtra("treeType", TreeType.SKIRESORT.name());
      i.putExtra("categoryIds", categoryIds);
      startActivity(i);
      // In snow-report mode this screen finishes after launching the list, so back skips over it.
      if (snowReport) {
        finish();
      }
    }
  }
}
