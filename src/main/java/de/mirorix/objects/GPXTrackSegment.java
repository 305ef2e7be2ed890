/*
 * Splits a recorded GPXTrack into segments at the track's waypoints and images. createFromTrack
 * walks the parsed track geometry, and each point whose coordinates exactly equal a waypoint
 * closes the current segment and opens the next one at the same point. Start and end addresses are
 * built lazily, either from those waypoints or, at the track ends, from the first or last geometry
 * point with a localized title.
 */
package de.mirorix.objects;

import android.location.Location;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.OAModel;
import de.mirorix.location.DistanceUtils;
import de.mirorix.util.GeoUtils;

import java.util.ArrayList;
import java.util.Locale;

@OAModel
public class GPXTrackSegment
{

	private GPXWaypoint mEnd;
	private long mEndMillis;

	private ArrayList<Location> mGeometry;

	private GPXWaypoint mStart;
	private long mStartMillis;

	/**
	 * Private, so segments are only made by createFromTrack.
	 */
	private GPXTrackSegment()
	{
		mGeometry = new ArrayList<Location>();
	}

	private void addLocation(Location pLocation)
	{
		mGeometry.add(pLocation);
	}

	private static GPXWaypoint createFromLocation(Location pLocation)
	{
		GPXWaypoint waypoint = new GPXWaypoint();
		waypoint.setLatitude(pLocation.getLatitude());
		waypoint.setLongitude(pLocation.getLongitude());
		// Altitude is rounded to the nearest whole number.
		waypoint.setAltitude((int) Math.round(pLocation.getAltitude()));
		return waypoint;
	}

	/**
	 * The first segment starts at the track's start time and the last ends at its GPS timestamp,
	 * while inner boundaries take the waypoints' times. E.g. points A,B,C,D with a waypoint at C
	 * give the segments [A,B,C,C] and [C,D]. Segments that hasGeometry rejects are dropped.
	 */
	public static ArrayList<GPXTrackSegment> createFromTrack(GPXTrack pTrack)
	{
		ArrayList<GPXTrackSegment> result = new ArrayList<GPXTrackSegment>();

		ArrayList<Location> geometry = GeoUtils.parseLocations(pTrack.getGeometry());

		GPXTrackSegment current = new GPXTrackSegment();
		current.setStartTime(pTrack.getStartTimeMillis());

		for (int i = 0; i < geometry.size(); i++)
		{
			Location location = geometry.get(i);
			current.addLocation(location);

			// check for a waypoint at the current location
			GPXWaypoint waypoint = getWaypointAt(pTrack, location);
			if (waypoint != null)
			{
				current.setEnd(waypoint);
				if (current.hasGeometry())
				{
					result.add(current);
				}

				// create new segment and add location of waypoint
				current = new GPXTrackSegment();
				current.setStart(waypoint);
			}
		}

		// The part after the last waypoint keeps a null end, so getEndAddress later derives it
		// from the last point.
		if (current.hasGeometry())
		{
			current.setEndTime(pTrack.getGpsTimestampInMillis());
			result.add(current);
		}

		return result;
	}

	private static android.location.Address createFromWaypoint(GPXWaypoint pWaypoint)
	{
		android.location.Address address = new android.location.Address(Locale.getDefault());
		address.setLatitude(pWaypoint.getLatitude());
		address.setLongitude(pWaypoint.getLongitude());
		address.setFeatureName(pWaypoint.getTitle());
		return address;
	}

	private static GPXWaypoint getWaypointAt(GPXTrack pTrack, Location pLocation)
	{
		ArrayList<GPXWaypoint> items = pTrack.getGpxItems();
		for (GPXWaypoint item : items)
		{
			// This is exact double equality, so a waypoint splits the track only if its
			// coordinates exactly match a geometry point. The first match in getGpxItems order
			// wins.
			if (pLocation.getLongitude() == item.getLongitude() && pLocation.getLatitude() == item.getLatitude())
			{
				return item;
			}
		}
		return null;
	}

	private boolean hasGeometry()
	{
		return !de.mirorix.routeguidance.GeoUtils.allPointsCoincide(mGeometry);
	}

	/**
	 * Appends the waypoint's point even though the loop has already added the matching location,
	 * so each closed segment ends with that point twice.
	 */
	private void setEnd(GPXWaypoint pWaypoint)
	{
		mGeometry.add(DistanceUtils.toLocation(pWaypoint));
		mEnd = pWaypoint;
		setEndTime(pWaypoint.getTime());
	}

	private void setEndTime(long pTimeInMillis)
	{
		mEndMillis = pTimeInMillis;
	}

	private void setStart(GPXWaypoint pWaypoint)
	{
		mGeometry.add(DistanceUtils.toLocation(pWaypoint));
		mStart = pWaypoint;
		setStartTime(pWaypoint.getTime());
	}

	private void setStartTime(long pTimeInMillis)
	{
		mStartMillis = pTimeInMillis;
	}

	public android.location.Address getEndAddress()
	{
		// Lazily creates and caches an end waypoint from the last point, titled with the Zielpunkt
		// string resource. This needs a non-empty geometry.
		if (mEnd == null)
		{
			mEnd = createFromLocation(mGeometry.get(mGeometry.size() - 1));
			mEnd.setTitle(MyApplication.getResourceString(R.string.Zielpunkt));
		}
		return createFromWaypoint(mEnd);
	}

	public long getEndTimeMillis()
	{
		return mEndMillis;
	}

	public String getGeometryString()
	{
		return GeoUtils.formatLocations(mGeometry);
	}

	public android.location.Address getStartAddress()
	{
		// Same lazy caching as for the end, but from the first point and titled with the
		// Startpunkt string resource.
		if (mStart == null)
		{
			mStart = createFromLocation(mGeometry.get(0));
			mStart.setTitle(MyApplication.getResourceString(R.string.Startpunkt));
		}
		return createFromWaypoint(mStart);
	}

	public long getStartTimeMillis()
	{
		return mStartMillis;
	}
}
