package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * Duration of a tour in the platform JSON: {"min":..} in minutes.
 */
@OAModel
public class Time {

	private int min;

	public int getMin() {
		return min;
	}
}
