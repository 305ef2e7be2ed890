/*
 * Base for progress tasks that geocode a search string in the background. The first parameter goes
 * to a CompositeGeocoder built from the activity. Subclasses decide through createProgressDialog
 * whether online region lookup is also enabled.
 */
package de.mirorix.geocoding;

import android.location.Address;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.util.DebugLog;

import java.util.List;

public abstract class GeocodingTask extends
		ActivityProgressTask {
	private CompositeGeocoder geocoder;

	protected GeocodingTask(final BaseActivity activity) {
		this(activity, R.string._Wird_geladen_____);
	}

	protected GeocodingTask(final BaseActivity activity, final int detailsId) {
		super(activity, detailsId);
		geocoder = new CompositeGeocoder(activity);
	}

	protected List<Address> geocodeInBackground(String... params) {
		// Only the first parameter is used. An empty array throws ArrayIndexOutOfBoundsException.
		String searchInput = params[0];
		DebugLog.debug(getClass(), "input string: " + searchInput);

		// The answer that decides on a progress dialog also turns on online region search. Once
		// turned on, it stays on for later runs of this instance.
		if (createProgressDialog()) {
			geocoder.enableOnline();
		}
		final List<Address> addresses = geocoder.search(searchInput);
		DebugLog.debug(getClass(), "got addresses: size = " + addresses.size());
		return addresses;
	}

	protected abstract boolean createProgressDialog();

	@Override
	protected void onPrepare() {
		cancel(false);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The task must be started with a String array. An Object[] of another runtime type throws
		// ClassCastException.
		return geocodeInBackground((String[]) params);
	}
}
