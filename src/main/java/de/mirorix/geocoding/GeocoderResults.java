/*
 * Wraps a response's status and result list. Both accessors return data only when hasResult holds.
 */
package de.mirorix.geocoding;

import android.location.Address;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.Locale;

@OAModel
public class GeocoderResults {
	private ArrayList<GeocoderResult> result;
	private String status;

	/**
	 * A status of "OK" in any case with at least one result counts as a result. "ZERO_RESULTS" or
	 * an empty list does not.
	 */
	private boolean hasResult() {
		return status != null
				&& status.toLowerCase(Locale.getDefault()).equals("ok") && //$NON-NLS-1$
				result != null && result.size() > 0;
	}

	public ArrayList<Address> getAddresses() {
		ArrayList<Address> results = new ArrayList<Address>();
		if (hasResult()) {
			for (GeocoderResult r : result) {
				// Null entries are skipped, so the returned list can be shorter than result.
				if (r != null) {
					results.add(r.getAddress());
				}		
			}	
		}
		return results;
	}
	
	public String getFirstOoiId() {
		String id = null;
		if (hasResult()) {
			// Only the first entry is checked. If it is null, the method returns null even when
			// later entries exist.
			GeocoderResult r = result.get(0);
			if (r != null) {
				id = r.getId();
			}		
		}
		return id;
	}
}
