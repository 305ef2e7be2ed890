/*
 * Callback contract for a category in the map's category panel being checked or unchecked,
 * together with its tree type.
 */
package de.mirorix.fragments;

import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;

public interface CategoryPanelListener {

  public void onCategoryRemoved(CategoryItem category, TreeType type);

  public void onCategoryAdded(CategoryItem category, TreeType type);

}
