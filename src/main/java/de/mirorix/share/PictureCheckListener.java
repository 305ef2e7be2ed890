/*
 * Copies each checkbox change into the fragment's includePictures field, which submitLayout and
 * onPause read.
 */
package de.mirorix.share;

import android.widget.CompoundButton;

class PictureCheckListener implements CompoundButton.OnCheckedChangeListener {

    final PdfLayoutSelectionFragment owner;

    PictureCheckListener(final PdfLayoutSelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean checked) {
        owner.includePictures = checked;
    }
}
