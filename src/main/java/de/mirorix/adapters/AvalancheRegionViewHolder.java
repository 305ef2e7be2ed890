/*
 * Binds one avalanche report region into a list row. The constructor inflates the row layout
 * through the base holder and looks up its image, icon, title and date views once. bind then fills
 * those views for each position.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.ImageUrlBuilder;
import de.mirorix.objects.AvalancheReport;

class AvalancheRegionViewHolder extends BaseViewHolder<AvalancheReport.AvalancheRegion> {
  private ImageView imageView;
  private ImageView iconView;
  private TextView titleView;
  private TextView dateView;

  final AvalancheRegionAdapter adapter;

  public AvalancheRegionViewHolder(AvalancheRegionAdapter adapter, Context context, ViewGroup parent) {
    super(R.layout.list_item_avalanche_region, context, parent);
    this.adapter = adapter;
    imageView = (ImageView) getLayoutHolder().findView(R.id.list_item_image);
    iconView = (ImageView) getLayoutHolder().findView(R.id.list_item_icon);
    titleView = (TextView) getLayoutHolder().findView(R.id.list_item_title);
    dateView = (TextView) getLayoutHolder().findView(R.id.list_item_date);
  }

  @Override
  public void bind(AvalancheReport.AvalancheRegion item, int position) {
    loadImage(item.getImageUri(), imageView);
    // The icon uses the same fixed image key for every region, so it does not vary from item to
    // item.
    loadImage(new ImageUrlBuilder("currentCondition").getUrl(), iconView);
    titleView.setText(item.getName());
    final String dateString = item.getDateString();
    // A missing date shows the localized unknown text, so a reused row never keeps the previous
    // region's date.
    if (dateString != null) {
      dateView.setText(dateString);
    } else {
      dateView.setText(R.string.unbekannt);
    }
  }
}
