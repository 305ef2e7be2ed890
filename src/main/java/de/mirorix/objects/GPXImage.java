package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.Locale;

/**
 * A photo taken along a recorded track. The id is the image's URI string; the position is where
 * it was taken. A heading of Integer.MAX_VALUE means that no viewing direction is known.
 */
@OAModel
public class GPXImage extends GPXWaypoint {

	private int heading = Integer.MAX_VALUE;

	public GPXImage() {
	}

	/**
	 * The position as a platform geometry "lon,lat", or null when the image has no position.
	 */
	public String getGeometry() {
		if (getLatitude() == 0.0 && getLongitude() == 0.0) {
			return null;
		}
		return String.format(Locale.US, "%s,%s", Double.toString(getLongitude()), Double.toString(getLatitude()));
	}

	public int getHeading() {
		return heading;
	}

	public void setHeading(int heading) {
		this.heading = heading;
	}
}
