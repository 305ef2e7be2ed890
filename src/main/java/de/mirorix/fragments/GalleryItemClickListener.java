/*
 * Opens the fullscreen gallery when a grid thumbnail is tapped, passing the fragment's title and
 * the adapter's ids and descriptions as parallel arrays, with the tapped position as the starting
 * image.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.GalleryIntents;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    final GalleryFragment fragment;

    GalleryItemClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final Intent intent = GalleryIntents.createGalleryIntent(fragment.getActivity(), R.string.Galerie,
                fragment.title, fragment.galleryAdapter.getImageIds(), fragment.galleryAdapter.getImageDescriptions(),
                position, false);

        fragment.startActivity(intent);
    }
}
