package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * Coordinates of a tour's starting point in the platform JSON: {"lat":..,"lon":..}.
 */
@OAModel
public class StartingPoint {

	private double lat;
	private double lon;

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
