/*
 * Map screen that shows tours and points either from the list or from the detail of one object. As
 * the TourListView, it forwards item updates to the tour list view and posts a reload while the
 * map is visible. As a detail listener, it redraws the detail's POI markers on a background task,
 * shows or plans a route for planned tours, and narrows the content panel to the detail's
 * geometry. Tapping a marker's info window opens tracking or the details screen.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.Marker;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.markers.Cluster;
import de.mirorix.objects.Category;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.maps.CategoryLayerFilter;
import de.mirorix.maps.MapOverlayManager;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RoutePlanCache;
import de.mirorix.routing.RouteStatistics;
import de.mirorix.tracking.TrackingUtil;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MapFragment extends BaseMapFragment implements TourListView, TourDetailListener {
  /**
   * Current POI marker loader; it is replaced on each detail update and cancelled in
   * onDestroyView.
   */
  private PoiMarkerTask markerTask;
  MapOverlayManager overlayManager;
  ProgressBar progressBar;

  /**
   * Set by the first list reload in onResume, so later resumes of this instance skip the reload.
   */
  boolean loadRequested = false;

  /**
   * Set once the camera has been moved to the shown detail, so it is moved at most once.
   */
  boolean cameraPositioned = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overlayManager = new MapOverlayManager();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    DebugLog.error(this.getClass(), "OnCreateView MapFragmentContainer");
    progressBar = (ProgressBar) view.findViewById(R.id.progressBarMap);
    return view;
  }

  @Override
  public void onDestroyView() {
    if (markerTask != null) {
      markerTask.cancel(false);
    }
    // Clearing the markers here means onResume after a new view finds no markers and loads content
    // again.
    overlayManager.clear();
    DebugLog.error(this.getClass(), "onDestroyView() removed markers");
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Content is loaded only for a ready map with no markers yet: inside the details screen that
    // content is the screen's detail, and elsewhere it is a one-time list reload.
    if (getMapController().isMapReady()) {
      if (!overlayManager.hasMarkers()) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DetailsTabActivity) {
          DetailsTabActivity ttabActivity = ((DetailsTabActivity) activity);
          onDetailUpdated(ttabActivity.getDetails());
        } else {
          if (loadRequested) {
            return;
          }
          loadRequested = true;
          getTourListView().reloadItems();
        }
      }
      DebugLog.error(this.getClass(), "onResume()");
    }
  }

  private void reloadIfVisible() {
    // Posting to the view runs the reload after the current UI work; nothing is posted while
    // paused, without a view or before the map is ready.
    if (isResumed() && getView() != null && getMapController().isMapReady()) {
      getView().post(new ReloadRunnable(this));
    }
  }

  @Override
  public void clearItems() {
    getTourListView().clearItems();
  }

  @Override
  public void setItems(Collection<? extends TourOrPoi> items) {
    getTourListView().clearItems();
    getTourListView().setItems(items);
    reloadIfVisible();
  }

  @Override
  public void setItemsAndSelect(Collection<? extends TourOrPoi> items, TourOrPoi selectedObject) {
    // The container passes the removed object here, and addItemsAndHighlights takes it off the
    // map; items is ignored.
    List<TourOrPoi> selected = new ArrayList<TourOrPoi>();
    selected.add(selectedObject);
    addItemsAndHighlights(items, selected);
  }

  @Override
  public void setItemsAndHighlights(Collection<? extends TourOrPoi> items,
      Collection<? extends TourOrPoi> highlights) {
    // Only highlights reach the map here; null or empty highlights leave it unchanged and trigger
    // no reload.
    if (highlights != null && highlights.size() > 0) {
      getTourListView().setItems(highlights);
      reloadIfVisible();
    }
  }

  @Override
  public void addItemsAndHighlights(Collection<? extends TourOrPoi> items,
      Collection<? extends TourOrPoi> highlights) {
    // The container passes the removed objects as highlights; they leave the map.
    getTourListView().removeItems(highlights);
  }

  @Override
  public void showCategories(List<Category> categories, TreeType treeType) {
    // Tours always get a layer filter, even from an empty list; ski resorts get one only when
    // categories exist, and other tree types set none.
    if (treeType == TreeType.TOUR || (treeType == TreeType.SKIRESORT && categories.size() > 0)) {
      setLayerInitializer(new CategoryLayerFilter(categories));
    }
  }

  @Override
  public void showEmptyState() {}

  /**
   * Called for a tap on the info window of a marker that the marker manager does not own, such
   * as the POI markers of the shown detail.
   */
  @Override
  public void onMarkerDeleted(Marker marker) {
    // Markers owned by the overlay manager are looked up first; otherwise a cluster marker counts
    // only when it holds a single TourOrPoi.
    TourOrPoi tourOrPoi = overlayManager.getPoi(marker);
    if (tourOrPoi == null) {
      Cluster cluster = getTourListView().getClusterAt(marker);
      if (cluster != null && cluster.isSingleItem() && cluster.getFirstItem() instanceof TourOrPoi) {
        tourOrPoi = (TourOrPoi) cluster.getFirstItem();
      }
    }
    if (tourOrPoi != null) {
      // Tracks go to tracking or details through TrackingUtil; anything else opens the details
      // screen with the title, the object and the game id from this fragment's arguments.
      if (tourOrPoi.is(OoiType.TRACK)) {
        TrackingUtil.openTrackingOrDetails(getActivity(), tourOrPoi);
      } else {
        Intent intent = new Intent(getActivity(), DetailsTabActivity.class);
        intent.putExtra("headerText", tourOrPoi.getTitle());
        intent.putExtra("ooi", tourOrPoi);

        intent.putExtra("game_id", getArguments().getString("game_id"));
        startActivity(intent);
      }
    }
  }

  @Override
  public void onDetailReady(DetailedTourOrPoi detail) {
  }

  @Override
  public void onDetailUpdated(DetailedTourOrPoi detail) {
    if (getMapController().isMapReady()) {
      if (detail != null) {
        if (markerTask != null
            && (markerTask.getStatus() == AsyncTask.Status.RUNNING || !markerTask.isCancelled())) {
          markerTask.cancel(true);
        }
        overlayManager.clear();
        markerTask = new PoiMarkerTask(this);
        markerTask.runOnPool(new DetailedTourOrPoi[] {detail});

        // For planned routes with geometry, a cached plan with legs shows the profile button at
        // once; otherwise a route planning task runs.
        if (detail.is(OoiType.PLANNED) && detail.hasGeometry()) {
          RoutePlan plan = RoutePlanCache.getPlan(detail);
          if (plan.hasLegs()) {
            showRouteProfileButton(new RouteStatistics(plan));
          } else {
            new PlanRouteTask(this).runOnPool(detail);
          }
        }

        if (detail.hasGeometry()) {
          // If the content panel is present, it limits its category results to an area around the
          // detail's geometry.
          MapContentPanelFragment fragment =
              (MapContentPanelFragment) getChildFragmentManager().findFragmentById(
                  R.id.map_content_panel_fragment_container);
          if (fragment != null) {
            fragment.updateBounds(detail.getGeometry());
            DebugLog.error(this.getClass(), "Limited MapContentPanel to BoundingBox");
          }
        }
      }
    }
  }

  @Override
  public void addItems(Collection<? extends TourOrPoi> tours) {
    // Replaces the shown objects with tours, passed as highlights; if tours is empty, the list
    // stays cleared.
    getTourListView().clearItems();
    setItemsAndHighlights(null, tours);
    reloadIfVisible();
  }
}
