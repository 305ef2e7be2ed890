/*
 * Handles submissions from the region search field. Only detailed submissions act: they hide the
 * soft keyboard and start a RegionGeocodingTask on the formatted address, while reset and plain
 * submit are ignored.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import de.mirorix.views.KeyboardCallback;

/**
 * Handles input from the search field.
 */
class SearchViewListener implements KeyboardCallback {

	final RegionSearchFragment fragment;

	SearchViewListener(RegionSearchFragment f) {
		this.fragment = f;
	}

	@Override
	public void onReset() {
		// Not handled
	}

	@Override
	public void onSubmit(IBinder windowToken, String text) {
		// Not handled
	}

	@Override
	public void onSubmitWithDetail(IBinder windowToken, String search_term,
			String formatted_address) {
		// hide the keyboard
		InputMethodManager imm = (InputMethodManager) fragment.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
		// A null or empty formatted address starts no search, so the keyboard hides and nothing
		// else happens.
		if ((formatted_address != null) && (formatted_address.length() > 0)) {
			new RegionGeocodingTask(fragment,
					fragment.getBaseActivity()).runOnPool(new String[]{formatted_address});
		}
	}

}
