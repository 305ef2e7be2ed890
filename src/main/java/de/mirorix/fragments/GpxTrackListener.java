package de.mirorix.fragments;

import de.mirorix.objects.GPXTrack;

/**
 * A single callback, invoked once a GPX track has been loaded.
 */
public interface GpxTrackListener {
	/**
	 * Ein GPS-Track ist geladen.
	 * 
	 * @param track
	 *          Geladener Track.
	 */
	public void onTrackLoaded(GPXTrack track);
}
