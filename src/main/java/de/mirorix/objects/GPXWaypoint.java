package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * A named point of a recorded or imported GPX track (a GPX wpt element). Stored with the track.
 * An altitude of Integer.MAX_VALUE means that no altitude is known.
 */
@OAModel
public class GPXWaypoint {

	private String id;
	private String title;
	private double latitude;
	private double longitude;
	private int altitude = Integer.MAX_VALUE;
	/** Time of the position in milliseconds since the epoch, 0 when unknown. */
	private long time;

	public GPXWaypoint() {
	}

	public int getAltitude() {
		return altitude;
	}

	public String getId() {
		return id;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
