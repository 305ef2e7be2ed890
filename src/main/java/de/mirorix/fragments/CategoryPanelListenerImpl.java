/*
 * Turns category panel toggles into loading and unloading of map content. Adding a category builds
 * a search for it, stores its loader task and result container in the owner's tasks map, then
 * starts the task. Removing a category drops that entry, cancels its task and empties its
 * container. It then hides the activity's progress spinner once no task is running.
 */
package de.mirorix.fragments;

import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.DetailListObjectContainer;
import de.mirorix.objects.TreeType;
import de.mirorix.bundles.ObjectListSource;
import de.mirorix.bundles.TourSearch;
import de.mirorix.launcher.DateRangeFilter;
import de.mirorix.api.ElementLoaderTask;
import de.mirorix.util.DebugLog;

import java.util.HashSet;

class CategoryPanelListenerImpl implements CategoryPanelListener {

  final MapContentPanelFragment owner;

  CategoryPanelListenerImpl(MapContentPanelFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onCategoryRemoved(CategoryItem item, TreeType treeType) {
    // Removing the entry first means hasRunningTasks below no longer sees this category's task.
    CategoryTaskHolder holder = owner.tasks.remove(item);
    if (holder != null) {
      holder.task.cancel(false);
      DebugLog.error(getClass(), "Calling removeall of the objectContainer");
      // Emptying the container takes its objects off the map through its listeners; a copy of the
      // elements is passed rather than the container's own collection.
      holder.container.removeAll(new HashSet<>(holder.container.getElements()));
    }
    if (!owner.hasRunningTasks()) {
      owner.getActivity().setProgressBarIndeterminateVisibility(false);
    }
  }

  @Override
  public void onCategoryAdded(CategoryItem category, TreeType type) {
    TourSearch search = new TourSearch();
    search.setCategoryIds(category.getIdOrChildIds());
    search.setTreeType(type);
    search.setSource(ObjectListSource.CATEGORY);
    // Condition categories get a two-week date range filter.
    if (type == TreeType.CONDITION) {
      search.setDateRangeFilter(DateRangeFilter.TWO_WEEKS);
    }
    DetailListObjectContainer objectContainer = new DetailListObjectContainer();
    ElementLoaderTask task = new ElementLoaderTask(owner.getActivity(), owner, objectContainer,
        search);

    // The holder is registered before reload so that onTaskFinished, which finds the holder by
    // task identity, can attach the map listener.
    owner.tasks.put(category, new CategoryTaskHolder(owner, task, objectContainer));
    task.reload();
  }

}
