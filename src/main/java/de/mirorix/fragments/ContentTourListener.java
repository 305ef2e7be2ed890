/*
 * Bridges a category's result container to the map's tour list view. Loaded objects arrive as
 * items with highlights and are passed to the map; when the owner has bounds, only objects inside
 * them are passed. Removed objects arrive as highlights and are taken off the map. Either way a
 * refresh of the list view is then scheduled on the UI thread, and every other callback does
 * nothing.
 */
package de.mirorix.fragments;

import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class ContentTourListener implements TourListView {

  final MapContentPanelFragment owner;

  ContentTourListener(MapContentPanelFragment owner) {
    this.owner = owner;
  }

  private void showOnUiThread() {
    // Nothing is posted while the map fragment is being removed or while its activity is gone or
    // finishing.
    if (!owner.mapFragment.isRemoving() && owner.mapFragment.getActivity() != null
        && !owner.mapFragment.getActivity().isFinishing()) {
      owner.mapFragment.getActivity().runOnUiThread(new ShowEmptyRunnable(this));
    }
  }

  @Override
  public void clearItems() {}

  @Override
  public void setItems(Collection<? extends TourOrPoi> items) {}

  @Override
  public void setItemsAndSelect(Collection<? extends TourOrPoi> items, TourOrPoi selectedObject) {}

  @Override
  public void setItemsAndHighlights(Collection<? extends TourOrPoi> items,
      Collection<? extends TourOrPoi> highlights) {
    if (owner.bounds != null) {
      List<TourOrPoi> list = new ArrayList<TourOrPoi>();
      for (TourOrPoi tourOrPOI : items) {
        if (owner.bounds.contains(tourOrPOI.asLatLng())) {
          list.add(tourOrPOI);
        }
      }
      // If no object falls inside the bounds, the map list is left as it was and no refresh is
      // scheduled.
      if (list.size() > 0) {
        owner.mapFragment.getTourListView().setItems(list);
        showOnUiThread();
      }
    } else {
      owner.mapFragment.getTourListView().setItems(items);
      showOnUiThread();
    }
  }

  @Override
  public void showCategories(List<Category> categories, TreeType treeType) {}

  @Override
  public void showEmptyState() {}

  @Override
  public void addItems(Collection<? extends TourOrPoi> items) {}

  @Override
  public void addItemsAndHighlights(Collection<? extends TourOrPoi> items,
      Collection<? extends TourOrPoi> highlights) {
    // The container passes the removed objects as highlights; they leave the map. items is
    // ignored.
    owner.mapFragment.getTourListView().removeItems(highlights);
    showOnUiThread();
  }

}
