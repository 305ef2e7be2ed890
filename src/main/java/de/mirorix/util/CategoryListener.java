package de.mirorix.util;

import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;

/**
 * Receives results of a CategoryLookupTask: each hit as it is found, then all hits together when
 * any matched.
 */
public interface CategoryListener {

    /**
     * Transmit the found parent CategoryItems
     * 
     * @param categories
     */
    void onCategoriesFound(CategoryItem[] categories);

    /**
     * Called after each CategoryItem has been found.
     * 
     * @param tree
     *            TreeType of the found CategoryItem.
     * @param item
     *            Found CategoryItem element.
     */
    void onCategoryProgress(TreeType tree, CategoryItem item);
}
