/*
 * Turns today's weather into an icon and a temperature, preferring the top reading over the base
 * reading for both. getDrawableId matches the weather type text exactly against a fixed set of
 * names and falls back to the no_weather drawable. getTemperature treats Integer.MAX_VALUE as a
 * missing top temperature.
 */
package de.mirorix.objects;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.OAModel;

@OAModel
public class SkiresortWeather {

    private int todayBaseTemperature;
    private String todayBaseType;
    private int todayTopTemperature;
    private String todayTopType;

    public int getDrawableId() {
        String weatherType;
        int drawableId = R.drawable.no_weather;
        // The top type wins whenever it is present; the base type is used only when the top type
        // is null.
        if (todayTopType != null) {
            weatherType = todayTopType;
        } else {
            weatherType = todayBaseType;
        }
        // Comparisons are exact and case-sensitive, so an unknown or null type leaves no_weather.
        // Sleet and sleet showers share one icon.
        if (weatherType != null) {
            if (weatherType.equals("Weathertype.Sun")) {
                drawableId = R.drawable.weather_a;
            } else if (weatherType.equals("Weathertype.MostlySunnySlightlyCloudy")) {
                drawableId = R.drawable.weather_b;
            } else if (weatherType.equals("Weathertype.SlightlyCloudy")) {
                drawableId = R.drawable.weather_c;
            } else if (weatherType.equals("Weathertype.Overcast")) {
                drawableId = R.drawable.weather_e;
            } else if (weatherType.equals("Weathertype.RainShowers")) {
                drawableId = R.drawable.weather_i;
            } else if (weatherType.equals("Weathertype.SnowShowers")) {
                drawableId = R.drawable.weather_m;
            } else if (weatherType.equals("Weathertype.LightRain")) {
                drawableId = R.drawable.weather_j;
            } else if (weatherType.equals("Weathertype.Rain")) {
                drawableId = R.drawable.weather_h;
            } else if (weatherType.equals("Weathertype.SleetShowers") || weatherType.equals("Weathertype.Sleet")) {
                drawableId = R.drawable.weather_r;
            } else if (weatherType.equals("Weathertype.Snow")) {
                drawableId = R.drawable.weather_p;
            } else if (weatherType.equals("Weathertype.Foggy")) {
                drawableId = R.drawable.weather_t;
            }
        }
        return drawableId;
    }

    /**
     * A top reading of 0 still wins: top 0 with base 5 gives 0. Only Integer.MAX_VALUE makes it
     * fall back to the base reading.
     */
    public int getTemperature() {
        return todayTopTemperature != Integer.MAX_VALUE ? todayTopTemperature : todayBaseTemperature;
    }
}
