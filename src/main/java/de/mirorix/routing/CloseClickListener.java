/*
 * Finishes the hosting activity when clicked, which closes the screen of a WayOptionsFragment.
 */
package de.mirorix.routing;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final WayOptionsFragment owner;

    CloseClickListener(WayOptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().finish();
    }
}
