/*
 * Shows a tour's or point's gallery images as a grid of thumbnails on the details screen. onCreate
 * reads the thumbnail size and spacing and creates the adapter, and onCreateView wires the grid to
 * it together with a click listener and a layout listener that sizes the cells. New detail data
 * reaches the adapter through onDetailUpdated, and the title stored there becomes the caption when
 * a thumbnail opens the fullscreen gallery.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.DetailedTourOrPoi;

public class GalleryFragment extends Fragment implements TourDetailListener {

    /**
     * Pixel sizes from resources; GalleryLayoutListener divides the grid width by their sum to get
     * the column count.
     */
    int thumbnailSize;
    int thumbnailSpacing;
    GalleryAdapter galleryAdapter;
    String title;

    @Override
    public void onDetailReady(DetailedTourOrPoi detailedTourOrPoi) {
    }

    @Override
    public void onDetailUpdated(DetailedTourOrPoi detailedTourOrPoi) {
        // A null detail leaves the current images and title unchanged.
        if (detailedTourOrPoi != null) {
            title = detailedTourOrPoi.getTitle();
            galleryAdapter.setImages(detailedTourOrPoi.getGalleryImages());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        galleryAdapter = new GalleryAdapter(this, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gallery_fragment, container, false);

        GridView gridView = (GridView) rootView.findViewById(R.id.galleryGridView);
        gridView.setAdapter(galleryAdapter);
        gridView.setOnItemClickListener(new GalleryItemClickListener(this));
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GalleryLayoutListener(this, gridView));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        DetailsTabActivity parent = (DetailsTabActivity) getActivity();

        // The host's details are pulled again when their image count differs from what the adapter
        // shows, for example 0 shown but 5 available; the host must be a DetailsTabActivity or the
        // cast fails.
        if ((parent.getDetails() != null) && parent.getDetails().hasGalleryImages()) {

            if (parent.getDetails().getGalleryImages().size() != galleryAdapter.getCount()) {
                onDetailUpdated(parent.getDetails());
            }
        }
    }
}
