/*
 * Lets the user pick one of four PDF layouts, a picture setting and a map scale, then hands a
 * PdfLayoutOptions built from them to the host. Each layout button has its own click listener that
 * calls submitLayout with its target. The checkbox and scale dialog listeners write directly into
 * the package-visible includePictures and scale fields. The host must implement
 * PdfLayoutSelectionListener, which onAttach checks. Settings are read from stored preferences
 * when the view is created and written back on every pause.
 */
package de.mirorix.share;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.views.SelectionButton;

public class PdfLayoutSelectionFragment extends BaseFragment {

    /**
     * Null before attach and after detach, so submitLayout then drops the selection silently.
     */
    private PdfLayoutSelectionListener listener;
    private SelectionButton fullscreenButton;
    /**
     * Shared with the scale dialog listener, which overwrites it, and read by submitLayout,
     * updateScaleSubtitle and onPause.
     */
    MapScale scale;
    boolean includePictures;

    /**
     * Updates the scale subtitle on the fullscreen selection button
     */
    final void updateScaleSubtitle() {
        // Builds two lines: the multi-page description, then the scale label followed by the
        // scale's display name.
        final String subtitle = getString(R.string.Tourenverlauf_auf_mehreren_Seiten)
                .concat("\n").concat(getString(R.string.Massstab)).concat(" ")
                .concat(scale.getDisplayName());
        fullscreenButton.setSubText(subtitle);
    }

    /**
     * Finalizes the layout selection and informs listeners
     *
     * @param layout Share target options for selected layout
     */
    final void submitLayout(final ShareTarget layout) {
        // Set scale and picture setting from fragment to return options
        final PdfLayoutOptions options = new PdfLayoutOptions(layout);
        options.setScale(scale);
        options.setIncludeImages(includePictures);

        if (listener != null) {
            listener.onPdfLayoutSelected(options);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails right away with a message naming the required
            // interface.
            listener = (PdfLayoutSelectionListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement IPdfLayoutSelectionListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_pdf_layout_selection, container,
                false);

        final SelectionButton completeButton = (SelectionButton) rootView.findViewById(R.id.pdf_layout_complete_tour_button);
        completeButton.setOnClickListener(new CompleteTourClickListener(this));
        final SelectionButton tourButton = (SelectionButton) rootView.findViewById(R.id.pdf_layout_tour_map_button);
        tourButton.setOnClickListener(new TourMapClickListener(this));
        fullscreenButton = (SelectionButton) rootView.findViewById(R.id.pdf_layout_fullscreen_map_button);
        fullscreenButton.setOnClickListener(new FullscreenMapClickListener(this));
        final SelectionButton foldedButton = (SelectionButton) rootView.findViewById(R.id.pdf_layout_folded_map_button);
        foldedButton.setOnClickListener(new FoldedMapClickListener(this));

        // Include pictures checkbox
        includePictures = Services.getPdfLayoutPreferences().isPicturesEnabled();
        final CheckBox includePicturesCheckBox = (CheckBox) rootView.findViewById(R.id.pdf_layout_picture_checkbox);
        includePicturesCheckBox.setChecked(includePictures);
        includePicturesCheckBox.setOnCheckedChangeListener(new PictureCheckListener(this));

        // Map scale option
        final int tourLength = getArguments().getInt("TOURLENGTH");
        scale = Services.getPdfLayoutPreferences().getMapScale();
        // A stored scale that does not suit this tour length is replaced by one derived from the
        // length.
        if (!scale.isValidFor(tourLength)) {
            scale = MapScale.fromExtent(tourLength);
        }
        // Must run after fullscreenButton is assigned above, because it writes the subtitle into
        // that button.
        updateScaleSubtitle();
        final Button scaleButton = (Button) rootView.findViewById(R.id.pdf_layout_map_scale_button);
        // The tour length lets the scale dialog build a menu that fits this tour.
        scaleButton.setOnClickListener(new MapScaleClickListener(this, tourLength));

        return rootView;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Store download settings for future downloads
        Services.getPdfLayoutPreferences().savePdfLayout(includePictures, scale);
    }

}
