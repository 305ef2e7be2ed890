package com.app.location;

/**
 * One geoid correction: where and when it was measured, and the geoidal separation (metres
 * between the WGS84 ellipsoid and mean sea level) reported there by the GPS ($GPGGA).
 */
public class GeoidFix {
	final double latitude;
	final double longitude;
	final double geoidalSeparation;
	final long timestamp;

	public GeoidFix(double latitude, double longitude, double geoidalSeparation, long timestamp) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.geoidalSeparation = geoidalSeparation;
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		return "GeoidFix{latitude=" + latitude + ", longitude=" + longitude + ", geoidalSeparation="
				+ geoidalSeparation + ", timestamp=" + timestamp + "}";
	}
}
