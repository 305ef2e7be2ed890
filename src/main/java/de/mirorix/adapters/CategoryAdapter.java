/*
 * Selectable list adapter for category tree entries. Each row view is built by a
 * CategoryViewHolder that keeps a link back to this adapter.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;

import de.mirorix.objects.CategoryTreePair;

/**
 * CategoryAdapter
 */
public class CategoryAdapter extends SelectableAdapter<CategoryTreePair> {

  public CategoryAdapter(Context context) {
    super(context);
  }

  @Override
  protected BaseViewHolder<CategoryTreePair> createViewHolder(Context context, ViewGroup parent, int viewType) {
    return new CategoryViewHolder(this, context, parent);
  }
}
