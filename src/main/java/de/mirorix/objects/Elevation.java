package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * Elevation data of a tour in the platform JSON:
 * {"ascent":..,"descent":..,"minAltitude":..,"maxAltitude":..}. Ascent and descent in metres.
 */
@OAModel
public class Elevation {

	private int ascent;
	private int descent;
	private double minAltitude;
	private double maxAltitude;

	public Elevation() {
	}

	/**
	 * Takes the values of the given tour, for sending it to the server.
	 */
	public Elevation(DetailedTourOrPoi tour) {
		ascent = tour.getAscent();
		descent = tour.getDescent();
		minAltitude = tour.getMinAltitude();
		maxAltitude = tour.getMaxAltitude();
	}

	public int getAscent() {
		return ascent;
	}

	public int getDescent() {
		return descent;
	}

	public double getMaxAltitude() {
		return maxAltitude;
	}

	public double getMinAltitude() {
		return minAltitude;
	}
}
