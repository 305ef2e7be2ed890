package de.mirorix.activities;

import android.location.Address;
import android.view.View;

class ClearAddressClickListener implements View.OnClickListener {
    final TourPlanningSubActivity subActivity;

    ClearAddressClickListener(final TourPlanningSubActivity mThis) {
        subActivity = mThis;
    }

    @Override
    public void onClick(final View v) {
        // The cast types the null argument as an Address.
        subActivity.onAddressSelected((Address) null);
    }
}
