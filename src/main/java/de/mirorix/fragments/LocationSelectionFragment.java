/*
 * Lets the user pick a location by typing an address or by using the current position, and reports
 * it to the hosting activity, which must implement LocationSelectionListener. Typed text goes to
 * an AddressGeocodingTask, which calls back onAddressSelected. The current-position button uses
 * the tracker's fix if there is one. With GPS on but no fix, it shows a cancelable progress dialog
 * and waits for onLocationUpdate. The map button only asks the listener to clear its route. Every
 * result passes through deliverAddress, which drops it once onDetach has cleared the listener.
 */
package de.mirorix.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.geocoding.AddressListener;
import de.mirorix.geocoding.AddressGeocodingTask;
import de.mirorix.location.LocationObserver;
import de.mirorix.location.LocationTracker;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.util.LocationConverter;
import de.mirorix.views.ADACSelectionView;
import de.mirorix.views.ListButton;

import java.util.Locale;

/**
 * Zeigt input-Feld für Standort, Öffnen der Karte und Verwenden der aktuellen Position
 *
 */
public class LocationSelectionFragment extends BaseFragment implements AddressListener, LocationObserver {

  /**
   * Set once in onCreate from the adac_layout argument; it picks which layout onCreateView
   * inflates.
   */
  private boolean adacLayout;
  private EditText addressField;
  /**
   * Set only when useCurrentLocation starts a GPS wait; onLocationUpdate acts only while this
   * dialog is showing.
   */
  private ProgressDialog progressDialog;
  /**
   * Current Task for geocoding address. Can be null or finished.
   */
  private AddressGeocodingTask geocodeTask;

  /**
   * Host activity, set in onAttach and cleared in onDetach; package-private so
   * OpenMapClickListener can reach it.
   */
  LocationSelectionListener listener;

  /**
   * The layout choice goes into the arguments bundle, which the framework keeps across fragment
   * recreation; onCreate reads it back.
   */
  public static LocationSelectionFragment newInstance(boolean adacLayout) {
    LocationSelectionFragment fragment = new LocationSelectionFragment();
    Bundle args = new Bundle();
    args.putBoolean("adac_layout", adacLayout);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Geokodiert die eingegebene Adresse. Blendet vorher die Tastatur aus.
   */
  final void geocodeAddress() {
    // Tastatur ausblenden
    final InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // The keyboard is hidden even when the field is empty and nothing gets geocoded.
    inputMethodManager.hideSoftInputFromWindow(addressField.getWindowToken(), 0);

    if (addressField.getText().length() > 0) {
      // The earlier task is cancelled before its reference is overwritten; otherwise onDetach
      // could no longer cancel it.
      if (geocodeTask != null) {
        geocodeTask.cancel(false);
      }
      // Geocode ansetzen
      geocodeTask = new AddressGeocodingTask(getBaseActivity(), this);
      geocodeTask.runOnPool(new String[] { addressField.getText().toString() });
    }
  }

  /**
   * Verwendet die aktuelle Position
   */
  final void useCurrentLocation() {
    // A known fix is delivered at once, labelled with the localized current-position string, and
    // no dialog appears.
    if (LocationTracker.getInstance().hasLocation()) {
      RoutingAddress currentAddress = LocationConverter.locationToRoutingAddress(LocationTracker.getInstance()
          .getLocation());
      currentAddress.setFeatureName(getString(R.string.Aktuelle_Position));
      deliverAddress(currentAddress);
    } else {
      // Without a fix but with GPS on, the user waits on a cancelable dialog. With GPS off, only a
      // toast is shown and nothing is delivered.
      if (LocationTracker.getInstance().isGpsEnabled()) {
        // GPS-Fenster anzeigen
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string._GPS_wird_abgefragt___), true,
            true, new GpsDialogCancelListener(this));
        // Auf Positionsmeldung warten
        LocationTracker.getInstance().addFineListener(this);
      } else {
        Toast.makeText(getActivity().getApplicationContext(),
            R.string.GPS_ist_deaktiviert__Bitte_aktivieren_Sie_GPS_fuer_eine_exakte_Positionsbestimmung_,
            Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Liefert eine fertig geokodierte Adresse an den Listener.
   */
  private void deliverAddress(Address routingAddress) {
    // Drops null results and any result that arrives after onDetach, when listener is null.
    if (null != routingAddress && listener != null) {
      listener.onAddressSelected(routingAddress);
    }
  }

  @Override
  public void onAddressSelected(Address address) {
    // Callback from AddressGeocodingTask carrying the geocoded address for the typed text.
    deliverAddress(address);
  }

  @Override
  public void onLocationUpdate(Location location) {
    if (null != location) {
      // Updates are ignored unless the GPS dialog is showing. The dialog is dismissed first, so
      // later fixes fail this check and only the first fix after a button press is delivered.
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
        // Builds a plain Address rather than a RoutingAddress, holding only the coordinates and
        // the current-position label.
        final Address address = new Address(Locale.getDefault());
        address.setLatitude(location.getLatitude());
        address.setLongitude(location.getLongitude());
        address.setFeatureName(getString(R.string.Aktuelle_Position));
        LocationTracker.getInstance().removeCoarseListener(this);
        deliverAddress(address);
      }
    }
  }

  @Override
  public void onAccurateLocation(Location location) {
    // not interessted in this update
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    // Fails fast if the host activity does not implement LocationSelectionListener.
    try {
      listener = (LocationSelectionListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement ILocationSelectionListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Missing arguments, as when the no-argument constructor was used, mean the default layout.
    adacLayout = getArguments() != null && getArguments().getBoolean("adac_layout", false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view;
    if (adacLayout) {
      view = inflater.inflate(R.layout.location_selection_fragment_adac, container, false);
    } else {
      view = inflater.inflate(R.layout.location_selection_fragment, container, false);
    }
    // Both layouts must contain these three ids; if one is missing, the listener setup below
    // throws.
    addressField = (EditText) view.findViewById(R.id.location_selection_location_edit);
    View openMapView = view.findViewById(R.id.location_selection_open_map);
    View currentPositionView = view.findViewById(R.id.location_selection_current_position);

    addressField.setOnKeyListener(new SearchKeyListener(this));

    openMapView.setOnClickListener(new OpenMapClickListener(this));
    currentPositionView.setOnClickListener(new CurrentPositionClickListener(this));

    // An optional openmaptext string resource relabels the map button. getInt returns 0 when the
    // key is absent, so 0 keeps the layout's own text. Only ListButton and ADACSelectionView views
    // are relabelled.
    if (getArguments() != null) {
      int title = getArguments().getInt("openmaptext");
      if (title > 0) {
        if (openMapView instanceof ListButton) {
          ((ListButton) openMapView).setText(getActivity().getString(title));
        }
        else if (openMapView instanceof ADACSelectionView){
          ((ADACSelectionView) openMapView).setSelectionText(getActivity().getString(title));
        }
      }
    }

    return view;
  }

  @Override
  public void onDestroy() {
    // Covers the case where neither the dialog cancel nor onLocationUpdate removed this fragment
    // from the tracker.
    LocationTracker.getInstance().removeCoarseListener(this);
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    // The listener is cleared before the task is cancelled, so any result still arriving is
    // dropped by deliverAddress.
    listener = null;
    if (geocodeTask != null) {
      geocodeTask.cancel(false);
    }
    super.onDetach();
  }

}
