package de.mirorix.api;

import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;

/**
 * Type token for a list of tours or POIs.
 */
class TourOrPoiListType extends com.google.gson.reflect.TypeToken<ArrayList<TourOrPoi>> {
	/**
	 * Holds only the owning cache; the list element type is fixed as ArrayList of TourOrPoi.
	 */
	TourOrPoiListType(final ApiCache owner) {
		super();
		this.owner = owner;
	}

	final ApiCache owner;
}
