/*
 * Adds a single temperature to the shared weather fields for one period of a day.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.util.WeatherFormatter;

@OAModel
public class WeatherPeriodDescription extends WeatherDescription {
	private int temperature;
	
	public String getTemperature() {
		return WeatherFormatter.formatTemperature(temperature); 
	}
	
	protected WeatherPeriodDescription() {
		// Periods have no parent Weather, so weather stays null.
		super(null);
	}
}
