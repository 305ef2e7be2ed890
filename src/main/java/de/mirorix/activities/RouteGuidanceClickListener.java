/*
 * On click, opens the route guidance screen and passes it the route now held by the A-to-B
 * activity's routing fragment, as a bundle under the "guidanceinput" extra.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.view.View;

import de.mirorix.routeguidance.RouteData;
import de.mirorix.routeguidance.RouteGuidanceActivity;

class RouteGuidanceClickListener implements View.OnClickListener {
    final AToBActivity activity;

    RouteGuidanceClickListener(AToBActivity atob) {
        this.activity = atob;
    }

    @Override
    public void onClick(View v) {
        // show guidance activity
        Intent intent = new Intent(activity, RouteGuidanceActivity.class);
        // The route is read when the click happens, so guidance starts from whatever route the
        // fragment holds at that moment.
        intent.putExtra("guidanceinput",
                RouteData.bundleFromRouteSource(activity.getRoutingFragment().getRoute()));
        activity.startActivity(intent);
    }
}
