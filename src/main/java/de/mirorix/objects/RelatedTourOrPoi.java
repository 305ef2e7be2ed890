package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class RelatedTourOrPoi extends TourOrPoi {

	/**
	 * Marked transient, so the related object is never serialized with this one and must be set
	 * again after loading.
	 */
	private transient TourOrPoi mRelatedOoi;
	
	@Override
	public double getLatitude() {
		// Coordinates come from the related object when one is set, otherwise from this object's
		// own fields.
		return mRelatedOoi != null ? mRelatedOoi.getLatitude() : super.getLatitude();
	}
	
	@Override
	public double getLongitude() {
		return mRelatedOoi != null ? mRelatedOoi.getLongitude() : super.getLongitude();
	}
	
	/**
	 * Returns the related {@link TourOrPoi}, carrying over the offline state of this object.
	 * 
	 * @return The related {@link TourOrPoi}, may be <code>null</code>.
	 */
	public TourOrPoi getRelatedOoi() {
		if (mRelatedOoi != null) {
			// Side effect: every call copies this object's offline flag onto the related object.
			mRelatedOoi.setSavedOffline(isSavedOffline());
		}
		return mRelatedOoi;
	}
	
	public void setRelatedOoi(TourOrPoi relatedOoi) {
		mRelatedOoi = relatedOoi;
	}
	
}
