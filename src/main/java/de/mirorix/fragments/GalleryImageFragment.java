/*
 * Shows one gallery image full size as a page of the fullscreen gallery pager. newInstance stores
 * the URL and pager position in the arguments, and onCreate reads them back. onCreateView finds
 * the image view and sends taps to the activity's toggleInfo, then onActivityCreated registers the
 * fragment for size changes and starts loading the image. This order means both the URL and the
 * view are in place before loading begins.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.mirorix.activities.DimensionChangeListener;
import de.mirorix.activities.GalleryActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.ImageHelper;

public class GalleryImageFragment extends Fragment implements DimensionChangeListener {

    private String imageUrl;
    private ImageView imageView;
    private int positionInPager;

    /**
     * Creates a new instance showing the given image at the given pager position.
     */
    public static GalleryImageFragment newInstance(final String imageUrl, final int position) {
        final GalleryImageFragment fragment = new GalleryImageFragment();

        final Bundle args = new Bundle();

        args.putString("imageurl-key", imageUrl);
        args.putInt("positioninpager-key", position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onSizeChanged(int position, int mode) {
        if (position == positionInPager) {
            switch (mode) {
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((GalleryActivity) getActivity()).addPageListener(this);

        ImageHelper.displayUrl(getContext(), imageUrl,imageView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageUrl = getArguments().getString("imageurl-key");
            // A missing position falls back to -1.
            positionInPager = getArguments().getInt("positioninpager-key", -1);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.gallery_fullscreen_fragment, container, false);

        imageView = (ImageView) view.findViewById(R.id.galleryImageViewFull);

        imageView.setOnClickListener(new FullscreenClickListener(this));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is null when it was never created; otherwise any pending load is cancelled and
        // the drawable is dropped, so this view no longer holds the bitmap.
        if (imageView != null) {
            ImageHelper.cancelImageLoad(getContext(),imageView);
            imageView.setImageDrawable(null);
        }
    }
}
