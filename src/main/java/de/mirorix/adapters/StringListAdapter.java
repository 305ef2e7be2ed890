/*
 * Selectable adapter for strings. Each row uses a StringItemViewHolder, which is built without a
 * link back to the adapter.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;

/**
 * An adapter class for lists of strings.
 */
public class StringListAdapter extends SelectableAdapter<String> {

  public StringListAdapter(Context context) {
    super(context);
  }

  @Override
  protected BaseViewHolder<String> createViewHolder(Context context, ViewGroup parent, int viewType) {
    return new StringItemViewHolder(context, parent);
  }

}
