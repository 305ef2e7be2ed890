package de.mirorix.activities;

import de.mirorix.objects.CategoryItem;

/**
 * Shows the category matching selectedId within the chosen one, else the chosen category itself.
 * With selectedId null, an earlier selectedCategory is kept.
 */
class CategorySelectionListener implements CategoryItemCallback {
   final CategoryChooserActivity activity;

   CategorySelectionListener(CategoryChooserActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onCategorySelected(CategoryItem category) {
      if(this.activity.selectedId != null) {
         this.activity.selectedCategory = category.findById(this.activity.selectedId);
      }

      if(this.activity.selectedCategory == null) {
         this.activity.selectedCategory = category;
      }

      this.activity.showCategory(this.activity.selectedCategory);
   }
}
