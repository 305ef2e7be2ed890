/*
 * Callback through which a loaded CategoryItem is handed to CategorySelectionListener.
 */
package de.mirorix.activities;

import de.mirorix.objects.CategoryItem;

interface CategoryItemCallback {
   void onCategorySelected(CategoryItem category);
}
