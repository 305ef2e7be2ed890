/*
 * Caches points of interest that a subclass fetches around the device location, and decides when
 * that cache is stale. getPois fetches lazily and remembers the location it used. needsRefresh
 * compares a new fix against that location, and clear drops the list so the next getPois fetches
 * again.
 */
package de.mirorix.augmentedreality;

import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public abstract class PoiSource extends SourceBase
{
	protected List<ArPoint>	pois;
	protected Location		lastLocation;

	public List<ArPoint> getPois()
	{
		// Without a known location nothing is fetched, and the current value, possibly null, is
		// returned.
		if (pois == null && DeviceOrientation.getLocation() != null)
		{
			lastLocation = DeviceOrientation.getLocation();
			pois = fetchPois();
		}
		return pois;
	}

	public synchronized boolean needsRefresh(Location current)
	{
		if (pois == null)
		{
			return true;
		}
		if (lastLocation == null)
			return true;
		
		// A cache built from a non-GPS fix is refreshed as soon as a GPS fix arrives, whatever the
		// distance.
		if (!lastLocation.getProvider().equals(LocationManager.GPS_PROVIDER) 
				&& current.getProvider().equals(LocationManager.GPS_PROVIDER))
		{
			return true;
		}

		// Otherwise a refresh is needed once the device has moved farther than the subclass's
		// distance in metres; for example, 600 m moved against a refresh distance of 500 gives
		// true.
		return lastLocation.distanceTo(current) > getRefreshDistance();

	}

	/**
	 * Forgets the list (a caller may still hold it), so the next getPois fetches again around the
	 * current location.
	 */
	public void clear()
	{
		if (pois != null)
		{
			pois = null;
		}

	}

	public int size()
	{
		return pois != null ? pois.size()
				: 0;
	}

	protected abstract List<ArPoint> fetchPois();

	protected abstract int getRefreshDistance();
}
