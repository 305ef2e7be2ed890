/*
 * Job that turns a RoutingAddress into MarkerOptions for MarkerLocationFragment, reverse geocoding
 * first when the address is flagged as needing an update. onPreExecute shows the owner's progress
 * bar and freezes the current marker. doInBackground builds the options, and onPostExecute passes
 * them to showResult, which redraws the marker, refreshes the options menu and pans the map. The
 * task writes owner.selectedAddress and reads owner.marker and owner.progressBar directly.
 * markerOptions is the state carried from the work step to the result step.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.drasator.common.AsyncJob;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.geocoding.ChainedGeocoder;
import de.mirorix.location.AddressUtils;
import de.mirorix.images.MarkerIcons;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.util.LocationConverter;

/**
 * Geokodiert asynchron und zeigt das Ergebnis auf der Karte an.
 *
 */
class ReverseGeocodeTask extends AsyncJob {

  /**
   * Parent fragment.
   */
  final MarkerLocationFragment owner;
  /**
   * The reverse call may return null or throw; resolveAddress handles both the same way.
   */
  private ChainedGeocoder geocoder;
  /**
   * Filled in the work step and read by showResult or onCancelled; stays null when no address was
   * passed.
   */
  private MarkerOptions markerOptions;

  public ReverseGeocodeTask(MarkerLocationFragment parent, Context context) {
    owner = parent;
    geocoder = new ChainedGeocoder(context);
  }

  /**
   * Ermittelt die Details eines Standorts anhand der Koordinaten.
   *
   * @param address Zu koderende Position
   * @return Ergebnis oder <code>null</code>
   */
  private RoutingAddress resolveAddress(RoutingAddress address) {
    // Standard-Adresse nehmen, wenn GeoCodierung nicht moeglich ist
    final Location location = LocationConverter.addressToLocation(address);

    // Geopositionsinformation
    Address result;
    try {
      result = geocoder.reverse(location);
      if (result == null) {
        // A null result is turned into an exception so both failure kinds share one path.
        throw new Exception("Empty result from geocorder");
      }
    } catch (Exception e) {
      e.printStackTrace();
      // On failure the task cancels itself and returns the unresolved input. That input then
      // becomes selectedAddress and the marker position, and showResult routes to onCancelled.
      cancel(false);
      return address;
    }
    address = RoutingAddress.convertAddress(result);

    return address;
  }

  protected String buildMarkerOptions(RoutingAddress... params) {
    // Always returns null; the real output is the markerOptions field.
    String ret = null;
    RoutingAddress address = params[0];
    if (address != null) {
      // This variable will be processed in the onPostExecute method.

      markerOptions = new MarkerOptions();
      markerOptions.title(owner.getString(R.string.Standort));
      markerOptions.draggable(true);
      markerOptions.icon(MarkerIcons.getIcon("currentCondition"));

      // For example, a long-press address has needsUpdate true, so its name and position come from
      // the geocoder. A POI address keeps its own title and coordinates without a lookup.
      if (address.needsUpdate()) {
        RoutingAddress newAddress = resolveAddress(address);
        if (newAddress != null) {
          // final version address
          owner.selectedAddress = newAddress;
          markerOptions.snippet(AddressUtils.formatAddress(newAddress));
          markerOptions.position(LocationConverter.addressToLatLng(newAddress));
        }
      } else {
        markerOptions.snippet(AddressUtils.formatAddress(address));
        markerOptions.position(LocationConverter.addressToLatLng(address));
      }
    }
    return ret;
  }

  protected void showResult(String result) {
    // A cancelled task still shows its marker through onCancelled, but skips the menu refresh and
    // the map move.
    if (isCancelled()) {
      onCancelled();
    } else {

      if (owner.progressBar != null) {
        owner.progressBar.setVisibility(View.GONE);
      }
      FragmentActivity activity = owner.getActivity();
      if (activity != null) {
        // Re-runs onPrepareOptionsMenu so the finish item follows the new selectedAddress.
        activity.supportInvalidateOptionsMenu();
      }

      // Replaces the frozen marker with a new draggable one built from markerOptions.
      owner.showMarker(markerOptions);

      // in die Mitte der Karte schieben
      if (markerOptions != null) {
        // Wenn Kartenfragment vorhanden und Karte fertig, bewegen
        if (owner.getMapFragment().isMapReady()) {
          // Animates the map to the marker, but only when the map is ready.
          owner.getMapFragment().animateToLatLngTracked(markerOptions.getPosition(), TrackingMode.NONE);
        }
      }
    }
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return buildMarkerOptions((RoutingAddress[]) params);
  }

  @Override
  public void onCancelled() {
    // Hides the progress bar and draws whatever markerOptions holds; with null options this only
    // removes the old marker.
    if (owner.progressBar != null) {
      owner.progressBar.setVisibility(View.GONE);
    }
    owner.showMarker(markerOptions);
  }

  @Override
  protected void onPostExecute(Object result) {
    showResult((String) result);
  }

  @Override
  protected void onPreExecute() {
    if (owner.progressBar != null) {
      owner.progressBar.setVisibility(View.VISIBLE);
    }
    // The marker cannot be dragged during a lookup; showResult or onCancelled later replaces or
    // removes it.
    if (owner.marker != null) {
      owner.marker.setDraggable(false);
    }
  }

}
