/*
 * Finishes the hosting activity when clicked, which closes the screen of an AdacWayListFragment.
 */
package de.mirorix.routing;

import android.view.View;

class AdacCloseClickListener implements View.OnClickListener {
    final AdacWayListFragment owner;

    AdacCloseClickListener(AdacWayListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().finish();
    }
}
