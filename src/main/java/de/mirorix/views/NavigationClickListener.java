package de.mirorix.views;

import android.view.View;

/** Selects the next navigation item on click. */
class NavigationClickListener implements View.OnClickListener {

    final NavigationButton button;

    NavigationClickListener(NavigationButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View arg0) {
        // Each click advances to the next item, wrapping after the last.
        button.selectNext();
    }

}
