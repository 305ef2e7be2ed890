/*
 * Lets the user choose a location by placing a draggable marker on a map, and returns it as the
 * activity result. onCreateView adds a MarkerActionsFragment under the tag markermap, and onResume
 * registers this fragment as its marker listener. Long presses, marker drags and POI picks all
 * lead to startReverseGeocode. ReverseGeocodeTask then redraws the marker and may replace
 * selectedAddress, reading and writing selectedAddress, marker and progressBar directly, so these
 * fields are shared package state. The finish menu item is visible only while selectedAddress is
 * set; it puts the address in a MapLocation under the mapLocation extra.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.MapLocation;
import de.mirorix.framework.ActivityResults;
import de.mirorix.images.MarkerIcons;
import de.mirorix.maps.MapController;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.DebugLog;
import de.mirorix.util.LocationConverter;

import java.util.Locale;

/**
 * Lässt den Nutzer einen Standort per Marker auf der Karte auswählen.
 */
public class MarkerLocationFragment extends Fragment implements MapMarkerListener {

  /**
   * Address returned on finish. It is set by placeMarker, by onCreate from the arguments or by
   * ReverseGeocodeTask, and cleared when the marker is deleted.
   */
  RoutingAddress selectedAddress;
  /**
   * The one marker on the map. showMarker replaces it, and ReverseGeocodeTask stops it from being
   * dragged during a lookup.
   */
  Marker marker;
  ProgressBar progressBar;
  /**
   * Latest lookup, kept so a newer one can cancel it and so isLongClickHandled can check its
   * status.
   */
  private ReverseGeocodeTask reverseGeocodeTask;

  /**
   * Erstellt ein neues Fragment unter Angabe eines Parameter-Bundles.
   *
   * @param args Parameter
   */
  public static MarkerLocationFragment newInstance(Bundle args) {
    MarkerLocationFragment fragment = new MarkerLocationFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Setzt einen neuen Marker an eine gewünschte Position.
   *
   * @param coordinate Koordinate
   * @param title      Beschriftung
   */
  private void placeMarker(LatLng coordinate, String title) {
    MarkerOptions markerOptions = new MarkerOptions();
    markerOptions.position(coordinate);
    markerOptions.draggable(true);
    // The marker always gets the generic Standort title; the title parameter becomes the address
    // feature name below.
    markerOptions.title(getString(R.string.Standort));
    markerOptions.icon(MarkerIcons.getIcon("currentCondition"));
    showMarker(markerOptions);

    // A null title marks the address for reverse geocoding. A POI title is kept, and the task only
    // rebuilds the marker from these coordinates.
    selectedAddress = new RoutingAddress(Locale.getDefault());
    selectedAddress.setLatitude(coordinate.latitude);
    selectedAddress.setLongitude(coordinate.longitude);
    selectedAddress.setFeatureName(title);
    selectedAddress.setNeedsUpdate(title == null);
    // Adresse bestimmen
    startReverseGeocode(selectedAddress);
  }

  /**
   * Zeigt einen Marker an und entfernt den vorherigen. Bei null wird nur der vorherige Marker entfernt.
   *
   * @param markerOptions Kann null sein.
   */
  void showMarker(MarkerOptions markerOptions) {
    // Vorherigen Marker entfernen
    if (marker != null) {
      // Removing the old marker first keeps at most one marker on the map; passing null just
      // clears it.
      marker.remove();
    }
    if (markerOptions != null) {
      // The map fragment is looked up by tag on every call, so this needs the
      // MarkerActionsFragment added in onCreateView.
      marker = getMapFragment().addMarker(markerOptions);
    }
  }

  /**
   * Startet eine Geocodieren einer Adresse
   *
   * @param address Adresse
   */
  private void startReverseGeocode(RoutingAddress address) {
    if (reverseGeocodeTask != null) {
      // An older lookup is cancelled before its reference is replaced, so the newest request is
      // the one tracked.
      reverseGeocodeTask.cancel(false);
    }
    reverseGeocodeTask = new ReverseGeocodeTask(this, getActivity());
    // Geokodieren
    reverseGeocodeTask.runOnPool(new RoutingAddress[] { address });
  }

  /**
   * @return Controller des Kartenfragments
   */
  final MapController getMapFragment() {
    return getMarkerMapFragment().getMapController();
  }

  // Gibt die Adresse als Ergebnis zurück und beendet die Activity
  private void finishWithAddress(RoutingAddress routingAddress) {
    if (routingAddress != null) {
      Intent result = new Intent();
      // The address travels as a MapLocation extra; a null address finishes the activity without
      // setting result data here.
      result.putExtra("mapLocation", new MapLocation(routingAddress));
      ActivityResults.setOkResultWithDataIfCalled(getActivity(), result);
    }
    // Finishes the host activity in every case, not just this fragment.
    getActivity().finish();
  }

  /**
   * @return Zugriff auf das Fragment mit der Karte
   */
  private MapMarkerFragment getMarkerMapFragment() {
    // Returns null until the markermap transaction from onCreateView has been executed by the
    // fragment manager.
    return (MapMarkerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("markermap");
  }

  @Override
  public void onMapLongPress(LatLng coordinate) {
    // A long press carries no name, so placeMarker marks the address for reverse geocoding.
    placeMarker(coordinate, null);
  }

  @Override
  public void onMarkerMoved(Marker marker) {
    // A drag builds a fresh address from the marker's new position and always geocodes it; only
    // the task replaces selectedAddress.
    RoutingAddress address = new RoutingAddress(Locale.getDefault());
    address.setLatitude(marker.getPosition().latitude);
    address.setLongitude(marker.getPosition().longitude);
    address.setNeedsUpdate(true);
    startReverseGeocode(address);
  }

  /**
   * Setzt den Marker auf einen ausgewählten POI.
   * 
   * @param poi Ausgewählter POI.
   */
  public void onPoiSelected(TourOrPoi poi) {
    // A POI pick keeps the POI title, so no lookup replaces the name.
    placeMarker(poi.asLatLng(), poi.getTitle());
  }

  @Override
  public boolean isLongClickHandled() {
    // True only while the current lookup has status RUNNING; false with no task or one that is
    // pending or finished.
    return reverseGeocodeTask != null && reverseGeocodeTask.getStatus() == AsyncTask.Status.RUNNING;
  }

  @Override
  public void onMarkerDeleted(Marker marker) {
    // Clearing the address hides the finish item the next time the options menu is prepared.
    selectedAddress = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    if (getArguments() != null) {
      if (getArguments().containsKey("mapLocation")) {
        // An address passed in by the caller goes through the same lookup path, so its marker
        // appears when the task completes.
        selectedAddress = ((MapLocation) getArguments().getParcelable("mapLocation")).toRoutingAddress();
        startReverseGeocode(this.selectedAddress);
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.finish_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view;

    view = inflater.inflate(R.layout.progress_fragment_holder, container, false);
    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    // The map fragment is added only on first creation; after recreation the fragment manager
    // restores it under the same tag.
    if (savedInstanceState == null) {
      MapMarkerFragment mapFragment = new MarkerActionsFragment(this);
      getActivity()
          .getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.progress_fragment_container, mapFragment, "markermap")
          .commit();
    }

    return view;
  }

  @Override
  public void onDestroyView() {
    // The marker is taken off the map when the view goes away, but the marker field keeps its
    // reference.
    if (marker != null) {
      marker.remove();
    }
    DebugLog.error(getClass(), "onDestroyView() removed marker");
    super.onDestroyView();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = false;
    // Only the finish item is handled; any other id returns false.
    if (item.getItemId() == R.id.finish_menu_item) {
      finishWithAddress(selectedAddress);
      ret = true;

    }
    return ret;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    MenuItem item = menu.findItem(R.id.finish_menu_item);
    if (item != null) {
      // ReverseGeocodeTask refreshes this through supportInvalidateOptionsMenu after each lookup.
      item.setVisible(selectedAddress != null);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered again on every resume so this fragment receives long presses, drags and deletions
    // from the map fragment.
    getMarkerMapFragment().setMarkerListener(this);
    if (selectedAddress != null) {
      // The camera moves to the stored address only when the map is ready; otherwise it is not
      // moved here.
      if (getMapFragment().isMapReady()) {
        getMapFragment().moveToLatLngZoom15(LocationConverter.addressToLatLng(selectedAddress));
      }
    }
  }

}
