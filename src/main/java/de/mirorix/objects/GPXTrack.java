/*
 * Extends a detailed tour with data from a recorded GPS track: speed and distance statistics,
 * recording and movement times, image and waypoint lists, and a GPS timestamp. The timestamp is
 * stored in seconds but read and written in milliseconds. getStartTimeMillis() subtracts the tour
 * time from it, and getTime() falls back to the recording time when the inherited time is zero.
 * getGpxItems() merges waypoints and images into one list.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class GPXTrack extends DetailedTourOrPoi
{

	private double averageMetersPerMinute;
	private double averageMinutesPerMeter;
	private double averageSpeed;
	private String gpxFilename;
	/**
	 * Seconds stored as a double (a float is 128 s coarse at today's epoch seconds). The millisecond accessors convert in both directions.
	 */
	private double gpsTimestamp;
	private ArrayList<GPXImage> gpxImages;
	private ArrayList<GPXWaypoint> gpxWaypoints;
	/**
	 * Transient, so default Java serialization skips it. It is only set and read through the
	 * geometry template accessors.
	 */
	private transient String mGeometryTemplate;
	private double maxSpeed;
	private int movementTime;
	private double recordingDistance;
	private int recordingTime;
	private double totalAverageSpeed;

	public double getAverageMetersPerMinute()
	{
		return averageMetersPerMinute;
	}

	public double getAverageMinutesPerMeter()
	{
		return averageMinutesPerMeter;
	}

	public double getAverageSpeed()
	{
		return averageSpeed;
	}

	public String getGeometryTemplate()
	{
		return mGeometryTemplate;
	}

	public long getGpsTimestampInMillis()
	{
		// The cast truncates toward zero, e.g. 1.5 s gives 1500 ms and 1.0004 s gives 1000 ms.
		return (long) (1000 * gpsTimestamp);
	}

	public String getGpxFilename()
	{
		return gpxFilename;
	}

	public ArrayList<GPXImage> getGpxImages()
	{
		return gpxImages;
	}

	/**
	 * Returns a new list on each call, waypoints first and then images, so changing it leaves both
	 * fields untouched. addAll compiles only because GPXImage is a GPXWaypoint subtype. Null lists
	 * are skipped, so the result is never null.
	 */
	public ArrayList<GPXWaypoint> getGpxItems()
	{
		ArrayList<GPXWaypoint> waypoints = new ArrayList<GPXWaypoint>();
		if (gpxWaypoints != null)
		{
			waypoints.addAll(gpxWaypoints);
		}
		if (gpxImages != null)
		{
			waypoints.addAll(gpxImages);
		}
		return waypoints;
	}

	public ArrayList<GPXWaypoint> getGpxWaypoints()
	{
		return gpxWaypoints;
	}

	public double getMaxSpeed()
	{
		return maxSpeed;
	}

	public int getMovementTime()
	{
		return movementTime;
	}

	public double getRecordingDistance()
	{
		return recordingDistance;
	}

	public int getRecordingTime()
	{
		return recordingTime;
	}

	/**
	 * A positive GPS timestamp is moved back by getTime() minutes, in milliseconds. With no such
	 * timestamp, the current time is used.
	 */
	public long getStartTimeMillis()
	{
		long startTimeInMillis = getGpsTimestampInMillis();
		if (startTimeInMillis > 0)
		{
		    // getTime() is in minutes here, e.g. 90 minutes moves the stamp back by 5,400,000 ms.
		    // The long literals keep the product in long arithmetic.
		    startTimeInMillis -= getTime() * 60L * 1000L;
		}
		else
		{
			startTimeInMillis = System.currentTimeMillis();
		}
		return startTimeInMillis;
	}

	/**
	 * When the inherited time is 0, recordingTime is taken as seconds and rounded to minutes, e.g.
	 * 150 gives round(2.5f) = 3.
	 */
	@Override
	public int getTime()
	{
		return super.getTime() != 0 ? super.getTime() : Math.round(recordingTime / 60.0f);
	}

	public double getTotalAverageSpeed()
	{
		return totalAverageSpeed;
	}

	public void setAverageMetersPerMinute(double averageMetersPerMinute)
	{
		this.averageMetersPerMinute = averageMetersPerMinute;
	}

	public void setAverageMinutesPerMeter(double averageMinutesPerMeter)
	{
		this.averageMinutesPerMeter = averageMinutesPerMeter;
	}

	public void setAverageSpeed(double averageSpeed)
	{
		this.averageSpeed = averageSpeed;
	}

	public void setGeometryTemplate(String pGeometryTemplate)
	{
		mGeometryTemplate = pGeometryTemplate;
	}

	public void setGpsTimestampInMillis(long timeStampInMillis)
	{
		// Milliseconds to seconds, e.g. 1500 gives 1.5.
		gpsTimestamp = timeStampInMillis / 1000.0;
	}

	public void setGpxFilename(String gpxFilename)
	{
		this.gpxFilename = gpxFilename;
	}

	public void setGpxImages(ArrayList<GPXImage> gpxImages)
	{
		this.gpxImages = gpxImages;
	}

	public void setGpxWaypoints(ArrayList<GPXWaypoint> gpxWaypoints)
	{
		this.gpxWaypoints = gpxWaypoints;
	}

	public void setMaxSpeed(double maxSpeed)
	{
		this.maxSpeed = maxSpeed;
	}

	public void setMovementTime(int movementTime)
	{
		this.movementTime = movementTime;
	}

	public void setRecordingDistance(double recordingDistance)
	{
		this.recordingDistance = recordingDistance;
	}

	public void setRecordingTime(int recordingTime)
	{
		this.recordingTime = recordingTime;
	}

	public void setTotalAverageSpeed(double totalAverageSpeed)
	{
		this.totalAverageSpeed = totalAverageSpeed;
	}

}
