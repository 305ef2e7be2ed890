/*
 * Carries one day's forecast for one place as display-ready strings, a wind image id and a list of
 * WeatherPeriod entries. The public constructor copies these from a WeatherDayDescription.
 * writeToParcel and the Parcel constructor, which CREATOR uses, move them across a parcel field by
 * field in the same order. All fields are final, so an instance keeps its values once built,
 * though getPeriods returns the list itself rather than a copy, and that list can be changed.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.WeatherDayDescription;
import de.mirorix.objects.WeatherPeriodDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast of one day at one location, already formatted for display, so it can be handed to
 * a WeatherDayFragment as an argument.
 */
public class WeatherDay implements Parcelable {
    /**
     * Android looks up this static field by name when it rebuilds instances from a parcel.
     */
    public static final Parcelable.Creator<WeatherDay> CREATOR = new WeatherDayCreator();

    private final String title;
    private final String date;
    private final String location;
    private final String maxTemperature;
    private final String minTemperature;
    private final String wind;
    private final int windImage;
    private final String windInfo;
    private final String precipitation;
    private final String snowfall;
    private final String snowLine;
    private final List<WeatherPeriod> periods;

    /**
     * Copies the description's getters and wraps each of its periods in a WeatherPeriod, keeping
     * their order; a null day throws a NullPointerException on the first getter.
     */
    public WeatherDay(String location, WeatherDayDescription day) {
        this.location = location;
        this.title = day.getLabel();
        this.date = day.getDateString();
        this.maxTemperature = day.getMaxTemperature();
        this.minTemperature = day.getMinTemperature();
        this.wind = day.getWindSpeed();
        this.windImage = day.getWindDirectionImageId();
        this.windInfo = day.getWindDirection();
        this.precipitation = day.getPrecipitation();
        this.snowfall = day.getSnowfall();
        this.snowLine = day.getSnowLine();
        this.periods = new ArrayList<WeatherPeriod>();
        for (WeatherPeriodDescription period : day.getPeriods()) {
            this.periods.add(new WeatherPeriod(period));
        }
    }

    /**
     * The read order must match writeToParcel.
     */
    WeatherDay(Parcel source) {
        this.title = source.readString();
        this.date = source.readString();
        this.location = source.readString();
        this.maxTemperature = source.readString();
        this.minTemperature = source.readString();
        this.wind = source.readString();
        // windImage is an int, so it is read with readInt where its neighbours use readString;
        // swapping the two types would misalign every field read after it.
        this.windImage = source.readInt();
        this.windInfo = source.readString();
        this.precipitation = source.readString();
        this.snowfall = source.readString();
        this.snowLine = source.readString();
        this.periods = new ArrayList<WeatherPeriod>();
        // The periods come last and are read into the fresh list through WeatherPeriod.CREATOR,
        // matching writeTypedList in writeToParcel.
        source.readTypedList(this.periods, WeatherPeriod.CREATOR);
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }

    public String getMaxTemperature() {
        return maxTemperature;
    }

    public String getMinTemperature() {
        return minTemperature;
    }

    public String getWind() {
        return wind;
    }

    public int getWindImage() {
        return windImage;
    }

    public String getWindInfo() {
        return windInfo;
    }

    public String getPrecipitation() {
        return precipitation;
    }

    public String getSnowfall() {
        return snowfall;
    }

    public String getSnowLine() {
        return snowLine;
    }

    public List<WeatherPeriod> getPeriods() {
        return periods;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, with title before date before location, differs from the public
        // constructor's assignment order, but it is the order the Parcel constructor reads.
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(location);
        dest.writeString(maxTemperature);
        dest.writeString(minTemperature);
        dest.writeString(wind);
        dest.writeInt(windImage);
        dest.writeString(windInfo);
        dest.writeString(precipitation);
        dest.writeString(snowfall);
        dest.writeString(snowLine);
        dest.writeTypedList(periods);
    }
}
