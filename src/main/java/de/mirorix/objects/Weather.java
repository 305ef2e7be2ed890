/*
 * Wraps a weather response and its forecast for one location. Today's values are answered by
 * delegating to the earliest forecast day.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Weather {
	private String location;
	private WeatherResponse response;
	private WeatherForecast forecast;
	
	/**
	 * When there is no forecast or the forecast has no days, an empty description tied to
	 * this Weather is returned instead.
	 */
	private WeatherDayDescription getToday() {
		// Every getter calls this again, so without a forecast each call builds a fresh empty
		// description.
		WeatherDayDescription result = forecast != null ? forecast.getEarliestDay() : null;
		
		if (result == null) {
			result = new WeatherDayDescription(this);
		}
		
		return result;
	}
	
	public int getCountOfDays() {
		return forecast != null ? forecast.getCountOfDays() : 0;
	}
	
	public WeatherDayDescription getDay(int index) {
		// Returns null without a forecast; an index outside the day list throws from the list.
		return forecast != null ? forecast.getDay(index) : null;
	}

	public String getForecast() {
		return getToday().getForecast();
	}
	
	public int getImageId() {
		return getToday().getImageId();
	}

	public String getImageString() {
		return getToday().getImageString();
	}
	
	public String getLocation() {
		return location != null ? location : "";
	}
	
	public String getMaxTemperature() {
		return getToday().getMaxTemperature();
	}
	
	public String getMinTemperature() {
		return getToday().getMinTemperature();
	}
	
	public boolean hasForecast() {
		return getToday().hasForecast();
	}
	
	public boolean hasImage() {
		// getImageString gives an empty string when no icon resource was found, which makes this
		// false.
		return (!getToday().getImageString().equals(""));
	}
	
	public boolean isValid() {
		// Valid only with a response whose status is ok and a forecast generated less than three
		// hours ago.
		return (response != null && response.isValid() && forecast != null && forecast.isUpToDate());
	}
	
	public void setLocationString(String location) {
		this.location = location;
	}
}
