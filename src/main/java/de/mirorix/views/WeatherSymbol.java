/*
 * Pairs a drawable resource with a string resource for one selectable weather symbol, and
 * createAll provides the complete fixed list. WeatherClickListener reads a symbol stored as a view
 * tag and turns its text resource into the string passed to WeatherCallback. Both ids are set once
 * in the constructor and are never changed afterwards.
 */
package de.mirorix.views;

import de.mirorix.alpregio.Emsland.R;

import java.util.Vector;

class WeatherSymbol {

    /**
     * Drawable resource id of the symbol's icon.
     */
    private int iconRes;
    /**
     * String resource id that WeatherClickListener resolves into the text given to the callback.
     */
    private int textRes;

    public WeatherSymbol(int iconId, int descriptionId) {
        this.iconRes = iconId;
        this.textRes = descriptionId;
    }

    /**
     * Builds a new Vector on each call with sixteen symbols in a fixed order. Each drawable is
     * paired with the string resource of the same suffix. A caller can change the returned list
     * without affecting later calls.
     */
    public static Vector<WeatherSymbol> createAll() {
        Vector<WeatherSymbol> weatherSymbols = new Vector<WeatherSymbol>();

        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_a, R.string.weather_a));
        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_c, R.string.weather_c));
        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_e, R.string.weather_e));
        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_f, R.string.weather_f));
        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_i, R.string.weather_i));
        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_l, R.string.weather_l));
        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_m, R.string.weather_m));
        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_n, R.string.weather_n));
        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_p, R.string.weather_p));
        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_q, R.string.weather_q));
        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_r, R.string.weather_r));
        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_s, R.string.weather_s));
        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_t, R.string.weather_t));
        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_u, R.string.weather_u));
        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_v, R.string.weather_v));
        weatherSymbols.add(new WeatherSymbol(R.drawable.weather_w, R.string.weather_w));

        return weatherSymbols;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTextRes() {
        return textRes;
    }

}
