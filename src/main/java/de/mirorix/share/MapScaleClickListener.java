package de.mirorix.share;

import android.view.View;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.AlertDialogFragment;

class MapScaleClickListener implements View.OnClickListener {

    final PdfLayoutSelectionFragment fragment;
    /**
     * Holds the tour length. It is passed to buildMenuTree together with the fragment's current
     * scale.
     */
    final int scale;

    MapScaleClickListener(final PdfLayoutSelectionFragment fragment, final int scale) {
        this.fragment = fragment;
        this.scale = scale;
    }

    /**
     * Opens a cancelable single-choice dialog. The choice arrives in MapScaleSelectionListener.
     */
    @Override
    public void onClick(final View button) {
        // Show scale selection dialog; without a positive button the first pick closes it, so it
        // is a single choice
        fragment.showDialogWithListener(AlertDialogFragment.builder().setTitleId(R.string.Massstab_waehlen)
                .setMenuTree(MapScale.buildMenuTree(scale, fragment.scale)).setCancelable(true),
                new MapScaleSelectionListener(this));
    }

}
