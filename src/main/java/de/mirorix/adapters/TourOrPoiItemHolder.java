/*
 * Fills a tour or poi row: title, a snippet line in the distance slot, the community rating, a
 * thumbnail and the category, source, top and offline icons. Subclasses reuse it through the
 * protected constructor with their own layout and call setDistance, bindRating or bindImage as
 * needed. Each optional icon or rating view is hidden when its data is absent, so a recycled row
 * does not keep the previous item's icons.
 */
package de.mirorix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.ImageType;
import de.mirorix.images.ImageUrlBuilder;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.FileUtils;

public class TourOrPoiItemHolder extends TitledPoiHolder {
    private TextView distanceView = ((TextView) getLayoutHolder().findView(R.id.listItemDistance));
    private ImageView iconView = ((ImageView) getLayoutHolder().findView(R.id.listItemIcon));
    private ImageView categoryIconView = ((ImageView) getLayoutHolder().findView(R.id.listItemCategoryIcon));
    private ImageView topIconView = ((ImageView) getLayoutHolder().findView(R.id.listItemTopIcon));
    private ImageView sourceIconView = ((ImageView) getLayoutHolder().findView(R.id.listItemSourceIcon));
    private LinearLayout ratingLayout = ((LinearLayout) getLayoutHolder().findView(R.id.listItemRatingLayout));
    private RatingBar ratingBar = ((RatingBar) getLayoutHolder().findView(R.id.listItemRating));
    private TextView ratingCountView = ((TextView) getLayoutHolder().findView(R.id.listItemRatingCount));
    private ImageView offlineImageView = ((ImageView) getLayoutHolder().findView(R.id.listItemImageViewOffline));

    protected TourOrPoiItemHolder(int layoutRes, Context context, ViewGroup parent) {
        super(layoutRes, context, parent);
    }

    public TourOrPoiItemHolder(Context context, ViewGroup parent) {
        this(R.layout.list_item_tourorpoi, context, parent);
    }

    @Override
    public void bind(TourOrPoi poi, int i) {
        setTitle(poi);
        setDistance(poi.getSnippetString(false));
        bindRating(poi);
        bindImage(poi);
    }

    protected void bindRating(TourOrPoi poi) {
        // Ratings show only for tours rated above 0; a poi that is not a tour, or a tour rated 0,
        // hides the whole rating layout.
        if (!poi.isTour() || poi.getCommunityRating() <= 0) {
            hide(this.ratingLayout);
            return;
        }
        this.ratingBar.setRating(poi.getCommunityRating());
        // The count appears in parentheses, e.g. 12 ratings show as "(12)".
        showText(this.ratingCountView, "(" + poi.getCommunityRatingCount() + ")");
        this.ratingLayout.setVisibility(0);
    }

    protected void setDistance(String value) {
        showText(this.distanceView, value);
    }

    protected void bindImage(TourOrPoi poi) {
        loadImage(poi.getImageId());
        bindIcons(poi);
    }

    protected void loadImage(String imageId) {
        // The placeholder is set first, so a recycled row shows the default image until it is
        // replaced, and keeps it when imageId is null.
        this.iconView.setImageResource(R.drawable.default_image);
        if (imageId != null) {
            // Local file or content URIs are loaded as they are; any other value is treated as an
            // image id and turned into a square-thumbnail URL.
            if (FileUtils.isFileOrContentUri(imageId)) {
                loadImage(imageId, this.iconView);
            } else {
                loadImage(new ImageUrlBuilder(ImageType.THUMB_SQUARE, imageId).getUrl(), this.iconView);
            }
        }
    }

    @SuppressLint("NewApi")
    protected void bindIcons(TourOrPoi poi) {
        int i;
        if (poi.getIconName() != null) {
            // Visibility 0 is VISIBLE and 4 is INVISIBLE, so hidden category and source icons keep
            // their space.
            this.categoryIconView.setVisibility(0);
            loadImage(new ImageUrlBuilder(poi.getIconName()).getUrl(), this.categoryIconView);
        } else {
            this.categoryIconView.setVisibility(4);
        }
        if (poi.getFavicon() != null) {
            this.sourceIconView.setVisibility(0);
            loadImage(new ImageUrlBuilder(ImageType.SOURCE_ICON, poi.getFavicon()).getUrl(), this.sourceIconView);
        } else {
            this.sourceIconView.setVisibility(4);
        }
        // The top marker also uses INVISIBLE (4) rather than GONE when the poi is not top.
        ImageView imageView = this.topIconView;
        if (poi.isTop()) {
            i = 0;
        } else {
            i = 4;
        }
        imageView.setVisibility(i);
        if (poi.isSavedOffline()) {
            this.offlineImageView.setVisibility(0);
            // Tint only when no color filter has been applied yet (always on older APIs)
            if (Build.VERSION.SDK_INT < 16 || this.offlineImageView.getColorFilter() == null) {
                setImageTintRes(this.offlineImageView, R.color.colorAccent);
                return;
            }
            return;
        }
        // Unlike the other icons, the offline marker is GONE (8) when not saved, so it takes no
        // space.
        this.offlineImageView.setVisibility(8);
    }
}
