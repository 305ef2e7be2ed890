/*
 * Holds the forecast days and the time the forecast was generated. It picks the earliest day and
 * decides whether the data is still current.
 */
package de.mirorix.objects;

import android.text.format.DateUtils;

import de.mirorix.framework.OAModel;
import de.mirorix.util.DateFormats;

import java.util.ArrayList;

@OAModel
class WeatherForecast {
	private String forecast_generated;
	
	private ArrayList<WeatherDayDescription> days;
	
	public int getCountOfDays() {
		return days != null ? days.size() : 0;
	}
	
	public WeatherDayDescription getDay(int index) {
		// Returns null without days; a bad index throws IndexOutOfBoundsException from ArrayList.
		return days != null ? days.get(index) : null;
	}
	
	public WeatherDayDescription getEarliestDay() {
		WeatherDayDescription result = null;
		
		if (days != null) {
			for (WeatherDayDescription day : days) {
				// Keeps the day with the smallest parsed time; on equal times the earlier list
				// entry stays.
				if (result == null || day.getTime() < result.getTime()) {
					result = day;
				}
			}
		}
		
		return result;
	}

	public boolean isUpToDate() {
		final long currentTime = System.currentTimeMillis();
		// A missing generation time counts as 0, so such a forecast is never up to date.
		final long generatedTime = forecast_generated != null ? DateFormats.parseIsoTime(forecast_generated) : 0;
		final long timeSleep = 3 * DateUtils.HOUR_IN_MILLIS; // forecast counts as current for three hours
		
		return (generatedTime + timeSleep > currentTime);
	}
}
