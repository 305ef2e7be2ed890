/*
 * Fills a map panel list row for one category tree entry. Condition entries get a packaged icon
 * and title. Every other entry shows its category name, with either an icon loaded by name or a
 * built-in fallback.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.ImageHelper;
import de.mirorix.images.ImageUrlBuilder;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.CategoryTreePair;
import de.mirorix.objects.TreeType;

/**
 * CategoryViewHolder
 */
class CategoryViewHolder extends BaseViewHolder<CategoryTreePair> {
  private ImageView iconView;
  private TextView titleView;

  final CategoryAdapter adapter;

  public CategoryViewHolder(CategoryAdapter adapter, Context context, ViewGroup parent) {
    super(R.layout.map_content_panel_list_item, context, parent);
    this.adapter = adapter;
    iconView = (ImageView) getLayoutHolder().findView(R.id.map_content_panel_list_item_icon);
    titleView = (TextView) getLayoutHolder().findView(R.id.map_content_panel_list_item_title);
  }

  @Override
  public void bind(CategoryTreePair item, int position) {
    // Condition rows take their drawable and text from resources, not from the item, so
    // getCategoryItem is not read for them.
    if (item.getTreeType() == TreeType.CONDITION) {
      iconView.setVisibility(View.VISIBLE);
      iconView.setImageResource(R.drawable.iconnav_btn_bedingungen);
      titleView.setText(R.string.Aktuelle_Bedingungen);
    } else {
      final CategoryItem ci = item.getCategoryItem();
      titleView.setText(ci.getName());
      // With an icon name, the image is fetched from a URL that ImageUrlBuilder builds from that
      // name. Otherwise the packaged category drawable is set through ImageHelper.
      if (ci.hasIconName()) {
        loadImage(new ImageUrlBuilder(ci.getIconName()).getUrl(), iconView);
      } else {
        ImageHelper.setImageResource(iconView, R.drawable.iconnav_btn_kategorien);
      }
    }
  }
}
