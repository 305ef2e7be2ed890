/*
 * Switches the direction panel to an off-route warning. It shows a warning icon and the
 * R.string.Nicht_auf_der_Route label in place of a distance. The formatted routeStatus distance
 * goes into the after-next slot and the after-next icon is hidden, then the map padding is
 * recomputed. showInfo gates it on directionImage being set.
 */
package de.mirorix.routeguidance;

import android.view.View;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.Distance;

class OffRouteWarningRunnable implements Runnable {
    final RouteGuidanceActivity activity;
    final Distance routeStatus;

    OffRouteWarningRunnable(RouteGuidanceActivity activity, Distance routeStatus) {
        this.activity = activity;
        this.routeStatus = routeStatus;
    }

    @Override
    public void run() {
        activity.directionImage.setImageResource(R.drawable.routeguidance_warning);
        activity.metersToNextTurn.setVisibility(View.GONE);
        activity.unitOfMetersToNextTurn.setText(R.string.Nicht_auf_der_Route);
        activity.nextDirectionLayout.setVisibility(View.VISIBLE);
        activity.metersToTurnAfterNext.setText(routeStatus.getFormatted());
        activity.nextDirectionImage.setVisibility(View.GONE);
        activity.updateMapPadding();
    }
}
