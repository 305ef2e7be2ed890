/*
 * Opens a category in the activity: if categoryRootId is set and findById finds it in the received
 * tree, that node is opened; otherwise the received category is used only when the activity has no
 * categoryItem yet.
 */
package de.mirorix.activities;

import de.mirorix.objects.CategoryItem;

class CategorySelectionListener implements CategoryItemCallback {
   final CategoryChooserActivity activity;

   CategorySelectionListener(CategoryChooserActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onCategorySelected(CategoryItem category) {
      if(this.activity.categoryRootId != null) {
         this.activity.categoryItem = category.findById(this.activity.categoryRootId);
      }

      if(this.activity.categoryItem == null) {
         this.activity.categoryItem = category;
      }

      this.activity.openCategory(this.activity.categoryItem);
   }
}
