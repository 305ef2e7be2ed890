/*
 * Holds a day's low and high temperatures, read directly by WeatherDayDescription.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
class WeatherTemperature {
	int low;
	int high;
}
