/*
 * Binds a Region into a list row with a title, an optional subtitle and an info button, dimming
 * rows of regions without content. The info button carries the region's id and name as its tag and
 * receives whatever click listener was set before binding, so that listener can tell which region
 * was tapped from the view alone.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.StateTintDrawable;
import de.mirorix.objects.GeocoderRegion;
import de.mirorix.objects.Region;

class RegionItemHolder extends BaseViewHolder<Region> {
    private TextView titleView;
    private TextView subtitleView;
    private ImageView infoButton;

    private View.OnClickListener clickListener;

    final RegionAdapter adapter;

    public RegionItemHolder(RegionAdapter adapter, Context context, ViewGroup root) {
        super(R.layout.region_list_item, context, root);
        this.adapter = adapter;
        titleView = (TextView) getLayoutHolder().findView(R.id.TextViewItem);
        subtitleView = (TextView) getLayoutHolder().findView(R.id.TextViewItem2);
        infoButton = (ImageView) getLayoutHolder().findView(R.id.ImageButtonItem);
        infoButton.setImageDrawable(new StateTintDrawable(R.drawable.ic_info_white, R.color.colorPrimary, R.color.colorAccent));
    }

    /**
     * Set click listener for info button
     *
     * @param listener Listener to set
     */
    public void setClickListener(View.OnClickListener listener) {
        // Only stored here; bind attaches it to the info button, so it must be set before rows are
        // bound to take effect.
        clickListener = listener;
    }

    /**
     * Set the region to view.
     *
     * @param region Region to set
     */
    @Override
    public void bind(Region region, int position) {
        // The tag is id, slash, name; a region with id 7 and name North yields "7/North".
        infoButton.setTag(region.getId() + "/" + region.getName());
        // Keeping the button and title unfocusable lets the list row itself still receive item
        // clicks.
        infoButton.setFocusable(false);
        infoButton.setFocusableInTouchMode(false);
        if (clickListener != null) {
            infoButton.setOnClickListener(clickListener);
        }
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);
        titleView.setText(region.getNameWithContentCount());

        if (!region.hasContent()) {
            // Alpha 80 of 255 renders both texts at roughly a third of full opacity; the else
            // branch must restore 255 because a reused holder keeps the previous row's colors.
            titleView.setTextColor(titleView.getTextColors().withAlpha(80));
            subtitleView.setTextColor(subtitleView.getTextColors().withAlpha(80));
        } else {
            titleView.setTextColor(titleView.getTextColors().withAlpha(255));
            subtitleView.setTextColor(subtitleView.getTextColors().withAlpha(255));
        }

        // A geocoder result takes precedence over a category title, and only in that case is the
        // title held to one line.
        if (region instanceof GeocoderRegion && ((GeocoderRegion) region).getGeocoderResult() != null) {
            titleView.setSingleLine(true);
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(((GeocoderRegion) region).getGeocoderResult());
        } else if (region.hasCategoryTitle()) {
            titleView.setSingleLine(false);
            subtitleView.setText(region.getCategoryTitle());
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setSingleLine(false);
            subtitleView.setVisibility(View.GONE);
        }
    }
}
