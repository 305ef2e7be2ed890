/*
 * Selectable adapter for gallery images. Each row is an ImageViewHolder that holds this adapter.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;

import de.mirorix.bundles.Image;

public class ImageAdapter extends BaseSelectableAdapter<Image> {

  public ImageAdapter(Context context) {
    super(context);
  }

  @Override
  protected BaseViewHolder<Image> createViewHolder(Context context, ViewGroup parent, int viewType) {
    return new ImageViewHolder(this, context, parent);
  }
}
