/*
 * Passes each change of the publish switch to TourPlanningFormFragment, which detaches this
 * listener while it sets the switch itself.
 */
package de.mirorix.routing;

import android.widget.CompoundButton;

class PublishCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final TourPlanningFormFragment owner;
    PublishCheckedListener(TourPlanningFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.onPublishChanged(isChecked);
    }
}
