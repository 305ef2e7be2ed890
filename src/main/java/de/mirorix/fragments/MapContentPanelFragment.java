/*
 * Hosts the category panel inside the map's sliding drawer and drives per-category loading of map
 * content. On creation it starts a lookup of the configured category ids, and each category found
 * becomes a selectable row. Checking or unchecking a row notifies the panel listeners, and the
 * default listener starts or cancels one element loader per category, recording it in the tasks
 * map. Loader callbacks toggle the activity's progress spinner. A finished loader gets a
 * ContentTourListener on its container so its results reach the map, optionally limited to the
 * bounds set by updateBounds.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.adapters.CategoryAdapter;
import de.mirorix.adapters.SelectableAdapter;
import de.mirorix.api.ElementLoaderListener;
import de.mirorix.api.ElementLoaderTask;
import de.mirorix.application.AppConfig2;
import de.mirorix.framework.InflatedView;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.CategoryTreePair;
import de.mirorix.objects.TreeType;
import de.mirorix.util.CategoryListener;
import de.mirorix.util.CategoryLookupTask;
import de.mirorix.util.DebugLog;
import de.mirorix.util.LayoutUtils;
import de.mirorix.views.SlidingDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MapContentPanelFragment extends RecyclerListFragment<CategoryTreePair> implements ElementLoaderListener,
    CategoryListener {

  /**
   * Holds the loader task and container for each checked category; the listener implementation
   * fills it, hasRunningTasks and the task callbacks read it, and onDestroy clears it.
   */
  Map<CategoryItem, CategoryTaskHolder> tasks;

  private List<CategoryTreePair> items;
  private ProgressBar progressBar;
  private SlidingDrawer drawer;
  private CategoryLookupTask lookupTask;

  private List<CategoryPanelListener> listeners;
  private TextView headerView;
  private boolean hasWinterContent;

  /**
   * Parent map fragment, taken in onCreate; the drawer and the tour list view are reached through
   * it.
   */
  BaseMapFragment mapFragment;

  /**
   * Area that ContentTourListener uses to filter loaded objects; null means no filtering.
   */
  LatLngBounds bounds;

  /**
   * Returns true at the first task that is not cancelled and whose status is RUNNING; an empty map
   * gives false.
   */
  final boolean hasRunningTasks() {
    for (Map.Entry<CategoryItem, CategoryTaskHolder> entry : tasks.entrySet()) {
      if (!entry.getValue().task.isCancelled()
          && entry.getValue().task.getStatus() == AsyncTask.Status.RUNNING) {
        DebugLog.error(getClass(), "Task for " + entry.getKey().getName() + " has status running");
        return true;
      }
    }
    return false;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.map_content_panel_fragment;
  }

  @Override
  protected int getDividerColor() {
    return R.color.dark_gray;
  }

  @Override
  protected SelectableAdapter<CategoryTreePair> createAdapter(Context context) {
    CategoryAdapter adapter = new CategoryAdapter(context);
    adapter.setSelectionMode(true);
    return adapter;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    updateLayoutForOrientation(newConfig);
    DebugLog.error(getClass(), "OnConfigChanged");
  }

  /**
   * Landscape shows the header text, hides the handle's first child and zeroes the margins of the
   * content's first child; portrait reverses this and sets 65 dp top and bottom margins. The
   * handle must be a LinearLayout and the content a RelativeLayout, or the casts throw. It needs
   * drawer, which onViewCreated sets.
   */
  private void updateLayoutForOrientation(Configuration newConfig) {
    LinearLayout linearlayout;
    RelativeLayout relativelayout;
    linearlayout = (LinearLayout) drawer.getHandle();
    relativelayout = (RelativeLayout) drawer.getContent();
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      headerView.setVisibility(View.VISIBLE);
      linearlayout.getChildAt(0).setVisibility(View.GONE);
      ((RelativeLayout.LayoutParams) relativelayout.getChildAt(0).getLayoutParams()).setMargins(0, 0, 0, 0);
    } else {
      headerView.setVisibility(View.GONE);
      linearlayout.getChildAt(0).setVisibility(View.VISIBLE);
      int i = LayoutUtils.dpToPxRounded(getActivity(), 65.0F);
      ((RelativeLayout.LayoutParams) relativelayout.getChildAt(0).getLayoutParams()).setMargins(0, i, 0, i);
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // This fragment must be a child of a BaseMapFragment, or this cast throws.
    this.mapFragment = (BaseMapFragment) getParentFragment();

    listeners = new ArrayList<CategoryPanelListener>();
    items = new ArrayList<CategoryTreePair>();
    tasks = new HashMap<CategoryItem, CategoryTaskHolder>();

    // This default listener is what turns row toggles into loader tasks.
    addListener(new CategoryPanelListenerImpl(this));

    // Without arguments no lookup runs and the list stays empty; show sets them.
    if (getArguments() != null) {
      lookupTask = new CategoryLookupTask(getActivity(), this);
      lookupTask.runOnPool(getArguments().getStringArray("category_ids"));
      hasWinterContent = getArguments().getBoolean("has_winter_content");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    DebugLog.error(this.getClass(), "onCreateView");
    View view = super.onCreateView(inflater, container, savedInstanceState);
    InflatedView layoutView = new InflatedView(view);
    headerView = (TextView) layoutView.findView(R.id.map_content_panel_textview_header);
    progressBar = (ProgressBar) layoutView.findView(R.id.map_content_panel_progress);
    return layoutView.getView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // A lookup is cancelled only while it is running, whereas every category loader is cancelled
    // and the map is cleared.
    if (lookupTask != null && lookupTask.getStatus() == AsyncTask.Status.RUNNING) {
      lookupTask.cancel(false);
    }
    if (tasks != null && tasks.size() > 0) {
      for (Map.Entry<CategoryItem, CategoryTaskHolder> entry : tasks.entrySet()) {
        entry.getValue().task.cancel(false);
      }
      tasks.clear();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    DebugLog.error(getClass(), "onResume");
    updateLayoutForOrientation(getResources().getConfiguration());
  }

  @Override
  public void onTaskStarted(ElementLoaderTask task) {
    DebugLog.error(getClass(), "onTaskPreExecute Callback");
    getActivity().setProgressBarIndeterminateVisibility(true);
  }

  @Override
  public void onTaskUpdated(ElementLoaderTask task, boolean forced, String order) {
    DebugLog.error(getClass(), "onTaskUpdated Callback" + forced + " " + order);
  }

  @Override
  public void onTaskFinished(ElementLoaderTask task, int[] counts) {
    DebugLog.error(getClass(), "onTaskPostExecute Callback " + tasks.size());
    // A cancelled task, such as one whose category was unchecked, delivers nothing to the map.
    if (!task.isCancelled()) {
      for (Map.Entry<CategoryItem, CategoryTaskHolder> item : tasks.entrySet()) {
        // The holder is matched by task identity; its container gets a listener that pushes
        // objects to the map, and refreshListeners then notifies it.
        if (item.getValue().task == task) {
          item.getValue().container.addListener(new ContentTourListener(this));
          item.getValue().container.refreshListeners();
        }
      }
      // Cancelling the finished task marks it cancelled, so hasRunningTasks, which skips cancelled
      // tasks, no longer counts it.
      task.cancel(false);
    }
    if (!hasRunningTasks()) {
      getActivity().setProgressBarIndeterminateVisibility(false);
    }
  }

  public void addListener(CategoryPanelListener listener) {
    // Listeners equal to one already added are ignored, so each listener is notified once per
    // toggle.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  @Override
  public void onCategoriesFound(CategoryItem[] items) {
  }

  @Override
  public void onCategoryProgress(TreeType type, CategoryItem item) {
    // Runs once per category the lookup finds; the row keeps its tree type so toggles can pass it
    // on, and the spinner is hidden once the first category arrives.
    items.add(new CategoryTreePair(item, type));
    DebugLog.info(this.getClass(), "added " + item.getName());
    addItems(items);
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The drawer belongs to the parent map fragment's view, not to this fragment's layout.
    drawer = (SlidingDrawer) mapFragment.getView().findViewById(R.id.map_content_panel_drawer);
    drawer.setVisibility(View.VISIBLE);
    ViewToggle handler = new ViewToggle(mapFragment, R.id.my_map_panel_drawer);
    drawer.setOnDrawerOpenListener(handler);
    drawer.setOnDrawerCloseListener(handler);
  }

  /**
   * Adds the panel to the map's child container with the category ids configured for showWinter;
   * if no ids are configured, nothing is added and no existing panel is replaced.
   */
  public static void show(BaseMapFragment mapFragment, boolean showWinter) {
    String[] showIds = AppConfig2.getMapCategoryIds(showWinter);
    if (showIds == null || showIds.length <= 0) {
      return;
    }
    MapContentPanelFragment fragment = new MapContentPanelFragment();
    Bundle args = new Bundle();
    args.putStringArray("category_ids", showIds);
    args.putBoolean("has_winter_content", showWinter);
    fragment.setArguments(args);
    mapFragment.getChildFragmentManager().beginTransaction()
        .replace(R.id.map_content_panel_fragment_container, fragment).commit();
  }

  @Override
  public void onItemToggled(CategoryTreePair item, boolean checked) {
    super.onItemToggled(item, checked);
    for (CategoryPanelListener listener : listeners) {
      if (listener != null) {
        // A true checked value starts loading the category; false removes its content.
        if (checked) {
          listener.onCategoryAdded(item.getCategoryItem(), item.getTreeType());
        } else {
          listener.onCategoryRemoved(item.getCategoryItem(), item.getTreeType());
        }
      }
    }
  }

  /**
   * A null geometry clears the bounds and puts the map list in its loading state. Otherwise the
   * geometry is space-separated points, each made of two comma-separated numbers, and any other
   * form makes parsing throw. Every step-th point is sampled, where step is a tenth of the point
   * count but at least 1: with 25 points step is 2, giving indices 0, 2 through 24, so thirteen
   * points. Each sampled point adds two corners around it, so the bounds cover the sampled points
   * plus a margin.
   */
  public void updateBounds(String geometry) {
    if (geometry == null) {
      this.bounds = null;
      this.mapFragment.getTourListView().setLoading(true);
    } else {
      String[] points = geometry.split(" ");
      // 50 km as an angle on the earth's radius (6371 km)
      double radius = 50 / 6371.;
      // r is that angle in degrees: 50 / 6371 is about 0.00785 radians, which is about 0.45
      // degrees.
      double r = Math.toDegrees(radius);
      LatLngBounds.Builder builder = new LatLngBounds.Builder();
      int step = Math.max(points.length / 10, 1);
      for (int i = 0; i < points.length; i += step) {
        String coordinates[] = points[i].split(",");
        double lat = Double.parseDouble(coordinates[0]);
        double lon = Double.parseDouble(coordinates[1]);
        // Both offsets widen the angle by dividing by the cosine of the point's second number; for
        // example, cos 60 degrees is 0.5, which doubles 0.45 to about 0.9 degrees.
        double topLat = Math.toDegrees(radius / Math.cos(Math.toRadians(lon)));
        double topLon = Math.toDegrees(radius / Math.cos(Math.toRadians(lon)));
        builder.include(new LatLng(lon - r, lat - topLat));
        builder.include(new LatLng(lon + r, lat + topLon));
      }
      this.bounds = builder.build();
      this.mapFragment.getTourListView().setLoading(false);
    }
  }

  public boolean isWinterContent() {
    return hasWinterContent;
  }

  /**
   * Unlike onCategoryRemoved, this keeps every entry in tasks while cancelling the loaders and
   * emptying the containers, and it hides the spinner without checking hasRunningTasks.
   */
  public void cancelTasks() {
    for (CategoryTaskHolder holder : tasks.values()) {
      if (holder != null) {
        holder.task.cancel(false);
        holder.container.removeAll(new HashSet<>(holder.container.getElements()));
      }
    }
    getActivity().setProgressBarIndeterminateVisibility(false);
  }

  /**
   * Does nothing before onViewCreated has found the drawer.
   */
  public void hideDrawer() {
    if (drawer != null) {
      drawer.setVisibility(View.GONE);
    }
  }

}
