/*
 * Contract for a screen that lists tours or points of interest: it can replace or append items,
 * optionally with a selected item or highlights, show the categories of a tree type, or show an
 * empty state.
 */
package de.mirorix.fragments;

import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;

import java.util.Collection;
import java.util.List;

public interface TourListView {

    void clearItems();

    void setItems(Collection<? extends TourOrPoi> tours);

    void setItemsAndSelect(Collection<? extends TourOrPoi> tours, TourOrPoi selectedItem);

    void setItemsAndHighlights(Collection<? extends TourOrPoi> tours, Collection<? extends TourOrPoi> highlights);

    void showCategories(List<Category> categories, TreeType type);

    void showEmptyState();

    void addItems(Collection<? extends TourOrPoi> tours);

    void addItemsAndHighlights(Collection<? extends TourOrPoi> tours, Collection<? extends TourOrPoi> highlights);

}
