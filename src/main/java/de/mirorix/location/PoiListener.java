/*
 * Notified once for each point a ProximityAlert finds reached.
 */
package de.mirorix.location;

import de.mirorix.objects.TourOrPoi;

public interface PoiListener {

	public void onPoiReached(TourOrPoi mPoi);

}
