/*
 * Holds a region's description text, its category, an optional protected area and a top-ten list.
 * The top ten exist both as raw ids in top10 and as full items set later through setTopTenTours.
 * lastLoadedTime decides whether the data is fresh.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class RegionDescription {

	private Category category;
	private String id;
	private long lastLoadedTime;
	private transient ArrayList<TourOrPoi> mTop10Tours;
	private ProtectedArea protectedArea;
	private String shortText;
	private String title;
	private ArrayList<Id> top10;

	public String getCategoryName() {
		return category != null ? category.getName() : "";
	}

	public String getDescription() {
		return shortText;
	}

	public String getId() {
		return id;
	}

	public ProtectedArea getProtectedArea() {
		return protectedArea;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Only IDs, not complete TourOrPois.
	 *
	 * @return list of Ids.
	 */
	public ArrayList<Id> getTopTenTourIds() {
		// Returns a new empty list when no ids are present, so changes to it are not kept.
		return top10 != null ? top10 : new ArrayList<Id>();
	}

	/**
	 * Only TourOrPois, not the old IDs
	 *
	 * @return list of TourOrPois
	 */
	public ArrayList<TourOrPoi> getTopTenTours() {
		return mTop10Tours != null ? mTop10Tours : new ArrayList<TourOrPoi>();
	}

	public boolean hasDescription() {
		return shortText != null && !shortText.trim().equals("");
	}

	public boolean hasTopTenTourIds() {
		return top10 != null && top10.size() > 0;
	}

	public boolean hasTopTenTours() {
		return mTop10Tours != null && mTop10Tours.size() > 0;
	}

	public boolean isProtectedArea() {
		return protectedArea != null;
	}

	public boolean isUpToDate() {
		// Fourteen days is 1,209,600,000 ms, which fits in an int, so the product does not
		// overflow. With lastLoadedTime unset (0), the data counts as stale.
		long TWO_WEEKS_IN_MS = 1000 * 60 * 60 * 24 * 14;
		return System.currentTimeMillis() - lastLoadedTime < TWO_WEEKS_IN_MS;
	}

	public void setLastLoadedTime(long lastLoadedTime) {
		this.lastLoadedTime = lastLoadedTime;
	}

	public void setTopTenTours(ArrayList<TourOrPoi> topTenTours) {
		this.mTop10Tours = topTenTours;
	}
}
