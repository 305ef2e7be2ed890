/*
 * Sizes the gallery grid's cells once the grid has been laid out and has a width.
 */
package de.mirorix.fragments;

import android.view.ViewTreeObserver;
import android.widget.GridView;

class GalleryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final GalleryFragment fragment;
    final GridView gridView;

    GalleryLayoutListener(GalleryFragment fragment, GridView gridView) {
        this.fragment = fragment;
        this.gridView = gridView;
    }

    @Override
    public void onGlobalLayout() {
        // The calculation runs only while no column count is set, so later layout passes leave the
        // size alone. For example, width 1080, size 200 and spacing 10 give 1080 / 210 = 5 columns
        // and cells of 1080 / 5 - 10 = 206 pixels. A zero width gives zero columns, and the next
        // pass tries again.
        if (fragment.galleryAdapter.getNumColumns() == 0) {
            final int numColumns = (int) Math.floor(gridView.getWidth() / (fragment.thumbnailSize + fragment.thumbnailSpacing));
            int itemHeight;
            if (numColumns > 0) {
                itemHeight = gridView.getWidth() / numColumns - fragment.thumbnailSpacing;
                fragment.galleryAdapter.setNumColumns(numColumns);
                fragment.galleryAdapter.setItemHeight(itemHeight);
            }
        }
    }
}
