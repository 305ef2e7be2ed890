/*
 * Receives the outcomes of TrackLoadTask: one track, several tracks to choose from, or none.
 * getHost supplies the activity the task works with.
 */
package de.mirorix.tracking;

import de.mirorix.activities.BaseActivity;
import de.mirorix.objects.GPXTrack;

import java.util.List;

public interface TrackLoadListener
{
	public void onTrackReady(GPXTrack track);

	public void onTracksReady(List<GPXTrack> tracks);

	public BaseActivity getHost();

	public void onEmpty();
}
