/*
 * Presents the outcome of a geocoding lookup: onPostExecute casts the result to a list of
 * addresses and hands it to showResults, which picks one of four paths. A null list shows a toast
 * whose text depends on whether the network is up, and an empty list shows a different toast. A
 * single address goes straight to the listener, while several open a selection dialog whose choice
 * comes back through AddressItemListener to the same listener. The dialog title defaults to a
 * waypoint-selection string and can be replaced with the chainable setTitleRes before the result
 * arrives.
 */
package de.mirorix.geocoding;

import android.location.Address;
import android.widget.Toast;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.location.AddressUtils;
import de.mirorix.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddressGeocodingTask extends GeocodingTask {

	/**
	 * String resource for the dialog title, read only when more than one address comes back.
	 */
	private int titleRes;
	/**
	 * Package-private because AddressItemListener reads it when an item is picked, so a listener
	 * set later through setListener still gets the choice; null means results are dropped.
	 */
	AddressListener addressListener;

	public AddressGeocodingTask(BaseActivity activity, AddressListener listener) {
		super(activity);
		addressListener = listener;
		titleRes = R.string.Wegpunkt_auswaehlen;
	}
	
	/**
	 * Returns this so the title can be set in the same expression as the constructor.
	 */
	public AddressGeocodingTask setTitleRes(int titleRes){
		this.titleRes=titleRes;
		return this;
	}
	
	public void setListener(AddressListener listener){
		this.addressListener=listener;
	}
	
    /**
     * Process and show results.
     */
    protected void showResults(List<Address> addresses) {
      super.onPostExecute(addresses);
      
      if (addresses == null) {
        int messageRes;
        
        // A null list is reported as a connection error when there is no network, and otherwise as
        // the service giving no result.
        if (NetworkUtils.isConnectedOrConnecting()) {
          messageRes = R.string.Der_Geocoding_Service_lieferte_kein_Ergebnis_;
        } else {
          messageRes = R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
        }
        Toast.makeText(getActivity(), messageRes, Toast.LENGTH_LONG).show();
      } else if (addresses.size() > 1) {
        ArrayList<String> names = new ArrayList<String>();
        // Entries without a feature name are removed from addresses itself, so both lists stay
        // index-aligned: with [A, B (empty name), C], names becomes [A, C], addresses becomes [A,
        // C], and picking item 1 yields C.
        for (Iterator<Address> iterator = addresses.iterator(); iterator.hasNext();) {
            Address address = iterator.next();
            if (address.getFeatureName() != null && !address.getFeatureName().equals("")) {
              names.add(AddressUtils.formatAddress(address));
            } else {
              iterator.remove();
            }
        }
        // The listener keeps the pruned list, which is what makes the dialog index map back to the
        // right Address.
        getActivity().showDialogWithListener(AlertDialogFragment.builder().setTitle(titleRes).setItems(names)
            .setNegativeButton(R.string.Abbrechen).setCancelable(true), new AddressItemListener(this, addresses));
      } else if (addresses.size() == 1) {
    	  if (addressListener != null) {
    		  // With no listener set, the single result is ignored.
    		  addressListener.onAddressSelected(addresses.remove(0));
    	  }
      } else {
        Toast.makeText(getActivity().getApplicationContext(), R.string.Die_Suche_war_leider_erfolglos, Toast.LENGTH_LONG).show();
      }
    }
    
	@Override
	protected boolean createProgressDialog() {
		// False means no progress dialog is shown while the lookup runs.
		return false;
	}

	/**
     * Called in UI thread after the background thread is finished.
     * 
     * @param result
     *          the result of the query(may be null).
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
      // The result must be a List of Address or null; any other type makes this cast throw
      // ClassCastException.
      showResults((List<Address>) result);
    }
}
