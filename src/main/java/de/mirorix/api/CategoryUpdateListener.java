/*
 * Callback contract for category changes: the refreshed objects of one category, and updates or
 * deletions of single ids or batches of ids.
 */
package de.mirorix.api;

import de.mirorix.objects.TourOrPoi;

import java.util.Set;

public interface CategoryUpdateListener {
	public void onObjectsUpdated(String categoryId, Set<TourOrPoi> tourOrPois);

	public void onIdUpdated(String tourOrPoiId);

	public void onIdDeleted(String tourOrPoiId);

	public void onIdsUpdated(String[] tourOrPoiIds);

	public void onIdsDeleted(String[] tourOrPoiIds);
}
