/*
 * Prepares the current track of TrackRecorderService in the background by loading a stored track,
 * parsing a GPX URI, or creating a new track with an optional geometry template. After loading,
 * the result is installed in the service and routed to its trackSaver, depending on how many
 * tracks came back. The task starts without an activity, and hasActivity takes the trackSaver's
 * host whenever it is asked.
 */
package de.mirorix.tracking;

import android.net.Uri;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.DetailedOoiStore;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;

import java.util.ArrayList;
import java.util.List;

class TrackLoadTask extends ActivityProgressTask<Void, Void, List<GPXTrack>>
{
	final TrackRecorderService	service;

	private String				trackUri;
	private boolean				useUri;
	private String				geometryTemplate;
	private int					trackIndex;
	private boolean				saveWhenDone;

	public TrackLoadTask(final TrackRecorderService service, final String trackUri, final boolean useUri, final String geometryTemplate,
			final int trackIndex, final boolean saveWhenDone)
	{
		super(null);
		this.service = service;
		this.trackUri = trackUri;
		this.useUri = useUri;
		this.geometryTemplate = geometryTemplate;
		this.trackIndex = trackIndex;
		this.saveWhenDone = saveWhenDone;
	}

	@Override
	protected List<GPXTrack> doInBackground(final Void... args)
	{
		return loadTracks(args);
	}

	/**
	 * Loads the track from the store or from a URI, or creates a new one.
	 */
	protected List<GPXTrack> loadTracks(final Void... args) // runs on a background thread
	{
		GPXTrack track = null;
		if (trackUri != null)
		{
			if (!useUri)
				track = (GPXTrack) DetailedOoiStore.loadDetailed(new Ooi(trackUri, OoiType.TRACK));
			else
			{
				final Uri tracks = Uri.parse(trackUri);
				// If the file holds more than one track, the title list is returned unparsed so a
				// choice can be offered. With zero or one title the code falls through and parses.
				if (trackIndex == -1) // Gimme the title list!
				{
					final List<GPXTrack> trackList = GpxTrackParser.readTrackTitles(service, tracks);
					// More than one track: return the list so one can be chosen
					if (trackList != null && trackList.size() > 1 && (trackIndex < 0 || trackIndex >= trackList.size()))
						return trackList;
				}
				// Only the first parsed track is used, and it is stored at once through
				// TrackingUtil.storeTrack with the host activity.
				final List<GPXTrack> trackList = GpxTrackParser.parseTracks(service, tracks, trackIndex - 1);
				if (trackList != null && trackList.size() > 0)
				{
					track = trackList.get(0);
					TrackingUtil.storeTrack(getActivity(), track);
				}
			}
		} else
		{
			// Create a new track
			track = new GPXTrack();
			track.setType(OoiType.TRACK);
			track.setTitle(service.getString(de.mirorix.alpregio.Emsland.R.string.Track_aufzeichnen));
			if (geometryTemplate != null)
				track.setGeometryTemplate(geometryTemplate);
		}
		// Every path reaching this point yields zero or one track, so onTracksLoaded reports
		// onTrackReady or onEmpty here.
		final List<GPXTrack> trackList = new ArrayList<GPXTrack>();
		if (track != null)
			trackList.add(track);
		return trackList;
	}

	@Override
	protected void onPrepare()
	{
		getActivity().finish();
	}

	@Override
	protected void onPostExecute(final List<GPXTrack> tracks)
	{
		onTracksLoaded(tracks);
	}

	/**
	 * Hands the loaded tracks to the service and informs its listener.
	 * 
	 * @param tracks
	 */
	protected void onTracksLoaded(final List<GPXTrack> tracks)
	{
		super.onPostExecute(tracks);
		// A single track becomes the service's current track. Only TRACK-type tracks restore
		// recorder state, only those with an id are persisted, and saveWhenDone starts recording
		// at once.
		if (tracks != null && tracks.size() == 1)
		{
			service.track = tracks.get(0);
			if (service.track.getType() == OoiType.TRACK)
			{
				service.recorder.restoreFromTrack(service.track);
				if (service.track.getId() != null)
					service.persistTrack();
			}
			if (service.trackSaver != null)
				service.trackSaver.onTrackReady(tracks.get(0));
			if (saveWhenDone)
				service.recorder.startRecording();
		} else if (tracks != null && tracks.size() > 1)
		{
			if (service.trackSaver != null)
				service.trackSaver.onTracksReady(tracks);
		} else if (service.trackSaver != null)
			service.trackSaver.onEmpty();
	}

	@Override
	protected boolean hasActivity()
	{
		// The host is refreshed on each call so the task follows the currently registered
		// trackSaver; without one the task reports no activity.
		if (service.trackSaver != null)
			setActivity(service.trackSaver.getHost());
		return super.hasActivity() && service.trackSaver != null;
	}
}
