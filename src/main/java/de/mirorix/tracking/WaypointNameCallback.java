/*
 * Completes a waypoint once the user has named it. Its position and altitude come from the
 * recorder's last location, and its id is "wp" followed by the current time in milliseconds. The
 * waypoint is then appended to the track's list, which is created on first use, and the track view
 * is refreshed.
 */
package de.mirorix.tracking;

import android.location.Location;

import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.views.TitleCallback;

import java.util.ArrayList;
import java.util.Locale;

class WaypointNameCallback implements TitleCallback
{
	final TrackingTabActivity	activity;
	final GPXWaypoint			waypoint;

	WaypointNameCallback(final TrackingTabActivity activity, final GPXWaypoint waypoint)
	{
		this.activity = activity;
		this.waypoint = waypoint;
	}

	@Override
	public void onTitleSet(final String text)
	{
		// The recorder and a last location must both exist before naming, since the coordinates
		// are read from them here.
		final Location waypointLocation = activity.recorder.getLastLocation();
		waypoint.setTitle(text);
		waypoint.setId(String.format(Locale.GERMAN, "wp%d", System.currentTimeMillis()));
		waypoint.setLatitude(waypointLocation.getLatitude());
		waypoint.setLongitude(waypointLocation.getLongitude());
		waypoint.setAltitude((int) (waypointLocation.hasAltitude() ? waypointLocation.getAltitude() : Integer.MAX_VALUE));
		// Integer.MAX_VALUE stands for a missing altitude
		final GPXTrack track = activity.getTrack();
		if (track.getGpxWaypoints() == null)
			track.setGpxWaypoints(new ArrayList<GPXWaypoint>());
		track.getGpxWaypoints().add(waypoint);
		activity.refreshTrack(false);
	}
}
