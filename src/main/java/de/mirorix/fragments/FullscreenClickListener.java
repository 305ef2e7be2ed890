/*
 * Turns a tap on a fullscreen gallery image into a toggleInfo call on the host activity, which
 * must be a GalleryActivity or the cast fails.
 */
package de.mirorix.fragments;

import android.view.View;

import de.mirorix.activities.GalleryActivity;

class FullscreenClickListener implements View.OnClickListener {

    final GalleryImageFragment fragment;

    FullscreenClickListener(GalleryImageFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        ((GalleryActivity) fragment.getActivity()).toggleInfo();
    }
}
