/*
 * Turns a click on a way-type button into a setWayType call, reading the WayType that onCreateView
 * stored in the button's tag.
 */
package de.mirorix.routing;

import de.mirorix.views.ListButton;
import de.mirorix.views.OnListButtonClickListener;

class WayTypeSelectListener implements OnListButtonClickListener {

    final ButtonWayOptionsFragment fragment;

    WayTypeSelectListener(ButtonWayOptionsFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onButtonClicked(ListButton button) {

        fragment.setWayType((WayType) button.getTag());
    }
}
