package de.mirorix.misc;

import de.mirorix.alpregio.Emsland.R;

/**
 * Weather icons of the forecast codes, looked up by field name (WeatherDescription turns a code
 * such as "SC" into the field name "s_c"). Code letters: S sun, C clouds, O overcast, R rain,
 * N snow, L low visibility (fog); a code combines them, e.g. "SR" sun with rain showers.
 */
public final class WeatherIconIds {

	public static final int s = R.drawable.weather_a;
	public static final int s_c = R.drawable.weather_b;
	public static final int c = R.drawable.weather_c;
	public static final int o = R.drawable.weather_e;
	public static final int s_r = R.drawable.weather_i;
	public static final int c_r = R.drawable.weather_j;
	public static final int r = R.drawable.weather_h;
	public static final int o_r = R.drawable.weather_h;
	public static final int s_n = R.drawable.weather_m;
	public static final int c_n = R.drawable.weather_m;
	public static final int n = R.drawable.weather_p;
	public static final int o_n = R.drawable.weather_p;
	public static final int r_n = R.drawable.weather_r;
	public static final int l = R.drawable.weather_t;

	private WeatherIconIds() {
	}
}
