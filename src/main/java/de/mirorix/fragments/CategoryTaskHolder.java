/*
 * Bundles a category's loader task with the container it fills, so that both can be cancelled and
 * emptied together when the category is unchecked.
 */
package de.mirorix.fragments;

import de.mirorix.api.ElementLoaderTask;
import de.mirorix.objects.DetailListObjectContainer;

class CategoryTaskHolder {

  final MapContentPanelFragment owner;
  ElementLoaderTask task;
  DetailListObjectContainer container;

  public CategoryTaskHolder(MapContentPanelFragment owner, ElementLoaderTask task,
      DetailListObjectContainer container) {
    this.owner = owner;
    this.task = task;
    this.container = container;
  }

}
