/*
 * Finishes the first given track in the background through TrackingUtil.finishRecordedTrack and
 * returns that same object to the attached callback. A null track is passed through untouched.
 */
package de.mirorix.tracking;

import de.mirorix.framework.CallbackProgressTask;
import de.mirorix.objects.GPXTrack;

class TrackSaveTask extends CallbackProgressTask<GPXTrack, GPXTrack>
{
	final TrackingTabActivity	activity;

	TrackSaveTask(final TrackingTabActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected GPXTrack doInBackground(final GPXTrack... tracks)
	{
		return saveTrack(tracks);
	}

	protected GPXTrack saveTrack(final GPXTrack... tracks)
	{
		final GPXTrack track = tracks[0];
		if (track != null)
			TrackingUtil.finishRecordedTrack(activity, track);
		return track;
	}
}
