/*
 * Callbacks for a detailed tour or POI, once ready and when updated.
 */
package de.mirorix.fragments;

import de.mirorix.objects.DetailedTourOrPoi;

public interface TourDetailListener {
	public void onDetailReady(DetailedTourOrPoi newDetail);

	public void onDetailUpdated(DetailedTourOrPoi updatedDetail);
}
