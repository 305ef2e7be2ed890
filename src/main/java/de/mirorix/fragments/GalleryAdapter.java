/*
 * Supplies square thumbnail image views to the gallery grid from the adapter's own list of images.
 * The fragment replaces that list through setImages, while GalleryLayoutListener sets the column
 * count and cell height once the grid has a width; each height change rebuilds the shared layout
 * params and redraws the grid. Clicks read the ids and descriptions back as parallel arrays to
 * open the fullscreen gallery.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.ImageHelper;
import de.mirorix.images.ImageType;
import de.mirorix.images.ImageUrlBuilder;
import de.mirorix.objects.Images;
import de.mirorix.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

class GalleryAdapter extends BaseAdapter {

    final GalleryFragment fragment;
    private final Context context;
    private int itemHeight = 0;
    /**
     * Zero until the layout listener has measured the grid; that listener treats zero as its
     * signal to compute columns and cell height.
     */
    private int numColumns = 0;
    /**
     * One object is shared by every cell, so it carries the current height; it starts as
     * MATCH_PARENT in both directions.
     */
    private AbsListView.LayoutParams itemLayoutParams;
    private List<Images.Image> images;

    public GalleryAdapter(final GalleryFragment fragment, final Context context) {
        this.fragment = fragment;
        this.context = context;
        itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        images = new ArrayList<>();
    }

    public int getNumColumns() {
        return numColumns;
    }

    /**
     * A repeat of the current height is ignored, so repeated layout passes do not trigger redraws;
     * a new height gets new params, which lets getView spot cells built with the old height.
     */
    public void setItemHeight(final int height) {
        if (height != itemHeight) {
            itemHeight = height;
            itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
            notifyDataSetChanged();
        }
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list do
     * not reach the grid; an empty list clears the grid.
     */
    public void setImages(final List<Images.Image> images) {
        this.images.clear();
        this.images.addAll(images);
        this.notifyDataSetChanged();
    }

    public void setNumColumns(final int numColumns) {
        this.numColumns = numColumns;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(final int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // create a ImageView for each item referenced by the Adapter
        ImageView view;
        final Images.Image image = images.get(position);
        ImageUrlBuilder builder;

        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setBackgroundColor(ContextCompat.getColor(fragment.getContext(),R.color.light_gray));
            view.setLayoutParams(itemLayoutParams);
        } else {
            view = (ImageView) convertView;
        }

        // Recycled cells may still carry params from before the height was known, such as the
        // initial MATCH_PARENT, so they are brought to the current height.
        if (view.getLayoutParams().height != itemHeight) {
            view.setLayoutParams(itemLayoutParams);
        }

        // Local file or content URIs are shown as they are; any other id is a server image id,
        // which is turned into a square gallery thumbnail URL.
        if (FileUtils.isFileOrContentUri(image.getId())) {
            ImageHelper.displayThumbnailUrl(fragment.getContext(),image.getId(), view, R.drawable.default_image);
        } else {
            builder = new ImageUrlBuilder(ImageType.THUMB_SQUARE_GALLERY, image.getId());
            ImageHelper.displayThumbnailUrl(fragment.getContext(),builder.getUrl(), view, R.drawable.default_image);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Ids come out in list order, index for index matching getImageDescriptions, so the clicked
     * grid position indexes both arrays.
     */
    public String[] getImageIds() {
        final String[] result = new String[images.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = images.get(i).getId();
        }
        return result;
    }

    public String[] getImageDescriptions() {
        final String[] result = new String[images.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = images.get(i).getDescription();
        }
        return result;
    }
}
