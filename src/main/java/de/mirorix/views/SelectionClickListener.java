package de.mirorix.views;

import android.view.View;

/** Forwards the click to the selection view's button. */
class SelectionClickListener implements View.OnClickListener {

    final ADACSelectionView view;

    SelectionClickListener(ADACSelectionView view) {
        this.view = view;
    }

    @Override
    public void onClick(View arg) {
        // A click anywhere on the view is handled as a click on its button.
        view.button.performClick();
    }

}
