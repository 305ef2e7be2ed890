/*
 * Holds a TrackRecorderService and hands that same instance to whoever obtains this binder.
 */
package de.mirorix.tracking;

import android.os.Binder;

public class RecorderBinder extends Binder
{
	final TrackRecorderService	service;

	public RecorderBinder(final TrackRecorderService service)
	{
		this.service = service;
	}

	public TrackRecorderService getService()
	{
		return service;
	}
}
