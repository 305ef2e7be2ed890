/*
 * Forwards every checked-state change of the round-tour button to the fragment as a setOption call
 * with the new state.
 */
package de.mirorix.routing;

import android.widget.CompoundButton;

class RoundTourCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ButtonWayOptionsFragment fragment;

    RoundTourCheckListener(ButtonWayOptionsFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        fragment.setOption(isChecked);
    }
}
