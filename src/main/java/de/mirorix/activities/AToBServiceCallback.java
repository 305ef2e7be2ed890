/*
 * Routes keyboard events to the activity. Both submit variants first hide the keyboard for the
 * given window token. A plain submit then sets a waypoint from the raw query, and a detailed
 * submit passes the query and source name to the routing fragment for geocoding.
 */
package de.mirorix.activities;

import android.os.IBinder;

import de.mirorix.views.KeyboardCallback;

/**
 * Handles the keyboard callbacks of the {@link AToBActivity}.
 */
class AToBServiceCallback implements KeyboardCallback {
    final AToBActivity AToBActivity;

    AToBServiceCallback(AToBActivity activity) {
        this.AToBActivity = activity;
    }

    @Override
    public void onSubmit(IBinder token, String query) {
        this.AToBActivity.hideKeyboard(token);
        this.AToBActivity.setWaypoint(query, null);
    }

    @Override
    public void onSubmitWithDetail(IBinder token, String query, String sourceName) {
        this.AToBActivity.hideKeyboard(token);
        this.AToBActivity.getRoutingFragment().geocode(query, sourceName);
    }

    @Override
    public void onReset() {
        // Nothing to do
    }
}
