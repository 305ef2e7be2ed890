/*
 * Hosts the PDF download flow. On first creation it adds the download fragment with the tour
 * arguments, then shows layout selection or general terms, depending on configuration. A layout
 * selection stores the chosen options and pushes the terms fragment. Accepting the terms requests
 * storage permission with a callback bound to this activity, while cancelling finishes it. The
 * chosen options survive recreation through the saved instance state, so fragments are only built
 * when there is no saved state.
 */
package de.mirorix.share;

import android.os.Bundle;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.fragments.GeneralTermsFragment;
import de.mirorix.ui.SingleFragmentActivity;

/**
 * PDF download flow implemented as a series of fragments: layout selection (if enabled), general
 * terms and the download itself, which requires storage permission.
 */
public class DownloadPdfActivity extends SingleFragmentActivity implements
        PdfLayoutSelectionListener, PdfGeneralTermsListener {

    /**
     * Defaults come from the stored layout preferences on first creation. A layout selection
     * replaces them, and they are saved and restored across recreation under one shared key.
     */
    PdfLayoutOptions layoutOptions;

    final PdfDownloadFragment findOptionsFragment() {
        return findFragmentByClass(PdfDownloadFragment.class);
    }

    @Override
    public void onPdfLayoutSelected(PdfLayoutOptions layoutOptions) {
        // Stored on the activity, so the choice is still available after the selection fragment is
        // replaced by the terms fragment.
        this.layoutOptions = layoutOptions;
        pushFragment(new PdfGeneralTermsFragment());
    }

    @Override
    public void clearRoute() {
        // Without an internet connection nothing is pushed and the current screen stays.
        if (hasInternetConnection()) {
            pushFragment(new GeneralTermsFragment());
        }
    }

    @Override
    public void cancelGeneralTerms() {
        finish();
    }

    @Override
    public void onTermsAccepted() {
        requestStoragePermission(new PdfDownloadCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.PDF_herunterladen);

        // Only on first creation: on recreation, onRestoreInstanceState restores the options, and
        // building the fragments here again would add them a second time.
        if (savedInstanceState == null) {
            // Create default layout options
            layoutOptions = new PdfLayoutOptions(ShareTarget.COMPLETE_TOUR);
            layoutOptions.setIncludeImages(Services.getPdfLayoutPreferences().isPicturesEnabled());
            layoutOptions.setScale(Services.getPdfLayoutPreferences().getMapScale());

            // Add the PDF download fragment with the tour arguments
            final Bundle fragmentArgs = new Bundle();
            // A missing intent yields an empty string, but a missing extra on an existing intent
            // yields null.
            fragmentArgs.putString("TOURID", getIntent() != null ? getIntent()
                    .getStringExtra("TOURID") : "");
            fragmentArgs.putString("TOURTITLE", getIntent() != null ? getIntent()
                    .getStringExtra("TOURTITLE") : "");
            fragmentArgs.putInt("TOURLENGTH",
                    getIntent() != null ? getIntent().getIntExtra("TOURLENGTH", 0) : 0);
            final PdfDownloadFragment optionsFragment = new PdfDownloadFragment();
            optionsFragment.setArguments(fragmentArgs);
            addFragment(optionsFragment);

            // Either ask the user to select a layout or continue directly with the default options.
            if (AppConfig2.hasPdfExtendedLayout()) {
                // The layout selection needs the tour length to check whether the stored scale is
                // valid and to build the scale menu.
                final int tourLength = getIntent() != null ? getIntent().getIntExtra("TOURLENGTH", 0) : 0;
                final Bundle layoutSelectionArgs = new Bundle();
                layoutSelectionArgs.putInt("TOURLENGTH", tourLength);
                final PdfLayoutSelectionFragment layoutSelectionFragment = new PdfLayoutSelectionFragment();
                layoutSelectionFragment.setArguments(layoutSelectionArgs);
                replaceFragment(layoutSelectionFragment);
            } else {
                replaceFragment(new PdfGeneralTermsFragment());
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The key must match the one written in onSaveInstanceState.
        layoutOptions = savedInstanceState.getParcelable("pdf_layout_options");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("pdf_layout_options", layoutOptions);

        super.onSaveInstanceState(outState);
    }

}
