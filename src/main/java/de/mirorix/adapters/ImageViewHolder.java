/*
 * Shows one gallery image in a row, choosing the source to load from what the Image carries.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.Image;
import de.mirorix.images.ImageType;
import de.mirorix.images.ImageUrlBuilder;
import de.mirorix.util.FileUtils;

/**
 * ImageViewHolder
 */
class ImageViewHolder extends BaseViewHolder<Image> {
  private ImageView imageView;

  final ImageAdapter adapter;

  public ImageViewHolder(ImageAdapter adapter, Context context, ViewGroup parent) {
    super(R.layout.image_adapter_item, context, parent);
    this.adapter = adapter;
    imageView = (ImageView) getLayoutHolder().findView(R.id.image_adapter_item_image_view);
  }

  @Override
  public void bind(Image image, int position) {
    // Sources are tried in this order: an explicit URI, then an id that is itself a file or
    // content URI, then a plain id turned into a square gallery thumbnail URL. If none of these is
    // present, no image is loaded and the view is left as it is.
    if (image.hasUri()) {
      loadImage(image.getUriString(), imageView);
    } else if (FileUtils.isFileOrContentUri(image.getId())) {
      loadImage(image.getId(), imageView);
    } else if (image.hasId()) {
      loadImage(new ImageUrlBuilder(ImageType.THUMB_SQUARE_GALLERY, image.getId()).getUrl(), imageView);
    }
  }

}
