/*
 * Requests a route between two routing addresses for a tour on a background job and wraps the
 * result, with both endpoints, in a route summary. doInBackground casts its params to
 * RoutingAddress[] for calculateRoute, and onPostExecute passes the summary to deliverRoute. When
 * the routing API returns null, the job cancels itself. Delivery then runs onCancelled, which
 * reports null to the callback and toasts a reason based on connectivity and the tour's routing
 * profile.
 */
package de.mirorix.fragments;

import android.location.Address;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.Tour;
import de.mirorix.maps.RouteSummary;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.routing.RoutingApi;
import de.mirorix.routing.RoutingProfile;
import de.mirorix.routing.RoutingResult;
import de.mirorix.util.NetworkUtils;

class RouteTask extends com.drasator.common.AsyncJob {
  final RoutingFragment fragment;
  private Tour tour;
  private RouteCallback callback;

  public RouteTask(RoutingFragment fragment, Tour tour, RouteCallback callback) {
    this.fragment = fragment;
    this.tour = tour;
    this.callback = callback;
  }

  /**
   * params[0] is the start and params[1] the destination, so at least two params are needed. If
   * either one is null, no request is made and null is returned without cancelling, so the
   * callback gets null but no toast is shown.
   */
  protected RouteSummary calculateRoute(RoutingAddress... params) {
    RoutingAddress from = params[0];
    RoutingAddress to = params[1];

    RouteSummary routeSummary = null;
    if (from != null && to != null) {
      RoutingResult routingResult = RoutingApi.requestRouting(tour, from, to);
      if (routingResult == null) {
        cancel(false);
      } else {
        Address[] addresses = new Address[] { from, to };
        routeSummary = new RouteSummary(addresses, routingResult);
      }
    }
    return routeSummary;
  }

  public void detachCallback() {
    this.callback = null;
  }

  protected void deliverRoute(RouteSummary route) {
    if (isCancelled()) {
      onCancelled();
    } else {
      if (callback != null) {
        callback.onRouteReady(route);
      }
    }
  }

  @Override
  protected Object doInBackground(Object[] os) {
    RoutingAddress[] addresses = (RoutingAddress[]) (os);
    return calculateRoute(addresses);
  }

  @Override
  protected void onCancelled() {
    // The callback is told before the toast is built, the reverse of the order in the geocode
    // task.
    if (callback != null) {
      callback.onRouteReady(null);
    }
    final int errorMsg;
    if (!NetworkUtils.isConnectedOrConnecting()) {
      errorMsg = R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
    } else if (tour.getRoutingProfile() == RoutingProfile.LiftsAndPists) {
      errorMsg = R.string.Das_Routing_ist_nur_innerhalb_des_Skigebiets_moeglich_;
    } else {
      errorMsg = R.string.Die_Routinganfrage_lieferte_kein_Ergebnis_;
    }
    Toast.makeText(fragment.getActivity(), errorMsg, Toast.LENGTH_LONG).show();
  }

  @Override
  protected void onPostExecute(Object o) {
    RouteSummary routeSummary = (RouteSummary) o;
    deliverRoute(routeSummary);
  }
}
