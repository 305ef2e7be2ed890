/*
 * Holds one forecast period as display strings and an image id, so that it can travel in a Bundle.
 * The public constructor copies the values from a WeatherPeriodDescription and joins temperature
 * and precipitation into a single line. writeToParcel flattens the four fields, and the Parcel
 * constructor, reached through WeatherPeriodCreator, rebuilds them in the same order.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.WeatherPeriodDescription;

/**
 * One forecast period of a WeatherDay, already formatted for display: time of day, forecast text,
 * symbol and the values line (temperature, precipitation).
 */
public class WeatherPeriod implements Parcelable {
    public static final Parcelable.Creator<WeatherPeriod> CREATOR = new WeatherPeriodCreator();

    private final String time;
    private final String forecast;
    private final int forecastImage;
    private final String weatherValues;

    public WeatherPeriod(WeatherPeriodDescription period) {
        this.time = period.getTimeOfDayString();
        this.forecast = period.getForecast();
        this.forecastImage = period.getImageId();
        // Joins the two values with a comma and a space, so temperature "12" and precipitation "3"
        // give "12, 3".
        this.weatherValues = period.getTemperature() + ", " + period.getPrecipitation();
    }

    /**
     * The read order must match writeToParcel.
     */
    WeatherPeriod(Parcel source) {
        this.time = source.readString();
        this.forecast = source.readString();
        this.forecastImage = source.readInt();
        this.weatherValues = source.readString();
    }

    public String getTime() {
        return time;
    }

    public String getForecast() {
        return forecast;
    }

    public int getForecastImage() {
        return forecastImage;
    }

    public String getWeatherValues() {
        return weatherValues;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors, only strings and an int.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeString(forecast);
        dest.writeInt(forecastImage);
        dest.writeString(weatherValues);
    }
}
