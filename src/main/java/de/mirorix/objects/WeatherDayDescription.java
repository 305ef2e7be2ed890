/*
 * Describes one forecast day with its temperature range and its shorter periods. When the day has
 * no weather code of its own, it falls back to the codes of those periods.
 */
package de.mirorix.objects;

import android.text.format.DateUtils;

import de.mirorix.framework.OAModel;
import de.mirorix.util.TextHelper;
import de.mirorix.util.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

@OAModel
public class WeatherDayDescription extends WeatherDescription {
	private WeatherTemperature temperature;
	
	private WeatherPeriodDescription[] periods;
	
	public WeatherDayDescription(Weather weather) {
		super(weather);
	}
	
	@Override
	public String getCode() {
		String superCode = super.getCode();
		
		// A blank day code is replaced by the first period code found among the filtered periods,
		// skipping the first period when more than one remains. The removal touches only the fresh
		// list from getPeriods, and the result is never null.
		if (!TextHelper.isNotBlank(superCode)) {
			List<WeatherPeriodDescription> periods = getPeriods();
			if (periods.size() > 1) {
				periods.remove(0); // skip the first period if others follow
			}
			
			for (WeatherPeriodDescription period : periods) {
				if (period != null && period.hasCode()) {
					superCode = period.getCode();
					break;
				}
			}
		}
		
		return superCode == null ? "" : superCode;
	}
	
	public String getMaxTemperature() {
		// Without temperature data, both temperatures are empty strings.
		return temperature != null ? WeatherFormatter.formatTemperature(temperature.high) : "";
	}
	
	public String getMinTemperature() {
		return temperature != null ? WeatherFormatter.formatTemperature(temperature.low) : "";
	}
	
	public List<WeatherPeriodDescription> getPeriods() {
		List<WeatherPeriodDescription> result = new ArrayList<WeatherPeriodDescription>();
		
		if (periods != null) {
			long currentTime = System.currentTimeMillis();
		
			for (WeatherPeriodDescription period : periods) {
				// only periods with a forecast that are not older than three hours
				if (period != null && period.hasForecast()) {
					// A period stays listed until three hours past its time. For example, a 09:00
					// period is kept at 11:30 and dropped from 12:00 on.
					long time = period.getTime() + DateUtils.HOUR_IN_MILLIS * 3;			
					
					if (time > currentTime) {
						result.add(period);
					}
				}
			}
		}
		
		return result;
	}
}
