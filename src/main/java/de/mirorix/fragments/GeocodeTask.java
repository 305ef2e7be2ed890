/*
 * Builds a draggable map marker for one routing target on a background job, reverse-geocoding the
 * target's address first when it is flagged as needing an update. doInBackground passes its params
 * to buildMarker, and onPostExecute hands the marker to deliverResult. A failed or empty geocode
 * cancels the job. Delivery then goes to onCancelled, which shows a toast and reports null to the
 * callback. detachCallback clears the callback so that later results are dropped.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.geocoding.ChainedGeocoder;
import de.mirorix.images.MarkerIcons;
import de.mirorix.location.AddressUtils;
import de.mirorix.maps.AddressMarker;
import de.mirorix.maps.RoutingTarget;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.routing.RoutingProfile;
import de.mirorix.util.LocationConverter;
import de.mirorix.util.NetworkUtils;

class GeocodeTask extends com.drasator.common.AsyncJob {
  final RoutingFragment fragment;
  private ChainedGeocoder geocoder;
  private AddressMarker result;
  private MarkerCallback callback;

  public GeocodeTask(RoutingFragment fragment, Context context, MarkerCallback callback) {
    this.fragment = fragment;
    this.geocoder = new ChainedGeocoder(context);
    this.callback = callback;
  }

  /**
   * Reverse-geocodes the address's coordinates. On an exception or a null result it cancels the
   * job without interrupting it and returns the input unchanged, so the caller still gets an
   * address. The later error comes from that cancellation.
   */
  private Address geocodeAddress(Address address) {
    Location location = LocationConverter.addressToLocation(address);
    Address result;

    try {
      result = this.geocoder.reverse(location);
      if (result == null) {
        throw new Exception("Empty result from geocoder");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      cancel(false);
      return address;
    }

    return RoutingAddress.convertAddress(result);
  }

  /**
   * Only params[0] is read. A null target, or a target without an address, gives a null marker.
   * The title and the icon both come from the target's name.
   */
  protected AddressMarker buildMarker(RoutingTarget... params) {
    RoutingTarget target = params[0];
    RoutingAddress address = null;
    if (target != null) {
      address = target.getAddress();
    }

    AddressMarker marker = null;
    if (address != null) {
      MarkerOptions markerOptions = new MarkerOptions();
      markerOptions.title(target.getName());
      markerOptions.draggable(true);
      markerOptions.icon(MarkerIcons.getIcon(target.getName()));

      if (!address.needsUpdate()) {
        markerOptions.snippet(AddressUtils.formatAddress(address));
        markerOptions.position(LocationConverter.addressToLatLng(address));
        marker = new AddressMarker(address, markerOptions);
      } else {
        // Here the geocoded address, not the stored one, supplies the snippet, the position and
        // the marker's address.
        Address updatedAddress = geocodeAddress(address);
        if (updatedAddress != null) {
          markerOptions.snippet(AddressUtils.formatAddress(updatedAddress));
          markerOptions.position(LocationConverter.addressToLatLng(updatedAddress));
          marker = new AddressMarker(updatedAddress, markerOptions);
        }
      }
    }
    return marker;
  }

  public void detachCallback() {
    this.callback = null;
  }

  protected void deliverResult(AddressMarker result) {
    // Cancellation is checked again at delivery, so a job cancelled inside geocodeAddress reports
    // an error even though a marker was built from the unchanged address.
    if (isCancelled()) {
      onCancelled();
    } else {
      this.result = result;
      if (callback != null) {
        callback.onMarkerReady(this.result);
      }
    }
  }

  @Override protected Object doInBackground(Object[] os) {
    return buildMarker((RoutingTarget[]) os);
  }

  /**
   * The message is chosen in this order: no connection first, then the LiftsAndPists profile of
   * the fragment's tour, and otherwise a generic no-result text. The callback then receives null
   * so that it still gets an answer.
   */
  @Override protected void onCancelled() {
    final int errorMsg;
    if (!NetworkUtils.isConnectedOrConnecting()) {
      errorMsg = R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
    } else if (fragment.tour.getRoutingProfile() == RoutingProfile.LiftsAndPists) {
      errorMsg = R.string.Das_Routing_ist_nur_innerhalb_des_Skigebiets_moeglich_;
    } else {
      errorMsg = R.string.Die_Routinganfrage_lieferte_kein_Ergebnis_;
    }
    Toast.makeText(fragment.getActivity(), errorMsg, Toast.LENGTH_LONG).show();

    if (callback != null) {
      callback.onMarkerReady(null);
    }
  }

  @Override protected void onPostExecute(Object o) {
    AddressMarker result = (AddressMarker) o;
    deliverResult(result);
  }
}
