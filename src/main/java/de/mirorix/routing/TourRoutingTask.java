package de.mirorix.routing;

import de.mirorix.bundles.Tour;
import de.mirorix.framework.CallbackProgressTask;

import java.util.ArrayList;

public class TourRoutingTask extends CallbackProgressTask {

  protected Tour computeRoutes(Tour... tours) {
    final Tour tour = tours[0];
    // Legs are about to change, so the stored GeoJSON no longer describes the route; dropping it
    // makes saving write the GeoJSON afresh from the plan.
    tour.getRoutingContext().clearGeoJson();
    final RoutePlan plan = tour.getRoutePlan();
    // find the indices of the pairs for which no route has yet been computed
    final ArrayList<Integer> pendingPairs = plan.getMissingLegIndices(tour.isRoundTour());
    // Stops early on cancellation; legs computed so far stay stored in the plan.
    for (int i = 0; (i < pendingPairs.size()) && !this.isCancelled(); i++) {
      int pairIndex = pendingPairs.get(i);
      RoutingResult routes = RoutingApi.requestRoutingForPair(tour, plan.getLegEndpoints(pairIndex));
      // stop as soon as a route could not be computed
      if (routes != null) {
        // store the computed route for this pair
        plan.setLegResult(pairIndex, routes);
      } else {
        // After a failed leg, the later legs are not attempted.
        break;
      }
    }
    // Returns the tour only when no leg is missing; a failed or cancelled run yields null,
    // although partial results stay in the plan.
    return plan.getMissingLegIndices(tour.isRoundTour()).size() == 0 ? tour : null;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return computeRoutes((Tour[]) params);
  }
}
