/*
 * Holds the fields shared by day and period forecasts and turns them into display text and icon
 * ids. The weather code is rewritten into a resource name, which is looked up by reflection as a
 * static int field of WeatherIconIds. The id and an encoded bitmap string are then cached in
 * transient fields. All times come from parsing the ISO date string.
 */
package de.mirorix.objects;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.OAModel;
import de.mirorix.images.BitmapEncoder;
import de.mirorix.images.ImageHelper;
import de.mirorix.misc.WeatherIconIds;
import de.mirorix.util.DateFormats;
import de.mirorix.util.DebugLog;
import de.mirorix.util.LocalizedLabels;
import de.mirorix.util.TextHelper;
import de.mirorix.util.WeatherFormatter;

import java.lang.reflect.Field;
import java.util.Locale;

@OAModel
public class WeatherDescription {
	private String date;
	private String label;
	private String code;
	private String text;
	private float precipitation;
	private int snowLine;
	private float snowFallTotal;
	private String windDirection;
	private int windSpeed;

	/**
	 * private field for caching purposes
	 */
	private transient int mImageId;
	
	/**
	 * private field for caching purposes
	 */
	private transient String mImageString;
	
	/**
	 * Parent forecast; periods pass null here.
	 */
	final Weather weather;
	
	public WeatherDescription(Weather weather) {
		super();
		this.weather = weather;
	}

	private int getImageIdFromResourceName(String resourceName) {
		// getField finds only public fields, and getInt(null) reads a static one. Any failure,
		// including an unknown name, is logged and gives 0.
		try {
			Class<WeatherIconIds> cls = WeatherIconIds.class;
			Field field = cls.getField(resourceName);
			return field.getInt(null);
		} catch (Exception e) {
			DebugLog.error(getClass(), "resource could not be found: "+ resourceName +".png" + " - "+e.getMessage());
			return 0;
		}
	}
	
	private String getImageResourceName(String code) {
		String result = "";
	
		if (code != null) {
			// Each listed capital becomes an underscore plus its lower-case form, then one leading
			// underscore is dropped; for example, CS becomes C_s, then _c_s, then c_s. The
			// inserted letters are lower case, so later replacements never hit them again.
			result = code.replace("S", "_s");

			result = result.replace("N", "_n");
			result = result.replace("C", "_c");
			result = result.replace("O", "_o");
			result = result.replace("R", "_r");
			result = result.replace("L", "_l");
		}
		
		if (result.startsWith("_")) {
			result = result.substring(1);
		}
		
		return result;
	}
	
	public String getCode() {
		return this.code;
	}
	
	public String getDateString() {
		long millis = getTime();
		String dayOfWeek = DateFormats.weekdayName(millis);
		return dayOfWeek + ", " + DateFormats.formatGermanDate(millis);
	}
	
	public String getForecast() {
		return this.text;
	}
	
	public int getImageId() {
		// 0 marks the id as not yet found, so a code without a matching icon is looked up again on
		// every call.
		if (mImageId == 0) {
			String resourceName = getImageResourceName(getCode());
			mImageId = getImageIdFromResourceName(resourceName);
		}
		return mImageId;
	}

	public String getImageString() {
		if (mImageString == null) {
			// The string depends on mImageId, so the id lookup must run first; an id of 0 gives an
			// empty string.
			getImageId(); // initializes mImageId
			mImageString = mImageId > 0 ? BitmapEncoder.encode(ImageHelper.decodeResourceBitmap(mImageId)) : "";
		}
		return mImageString;
	}
	
	public String getLabel() {
		String result = "";
		
		// A blank label falls back to the weekday name of the parsed date.
		if (TextHelper.isNotBlank(this.label)) {
			result = this.label;
		} else {
			long millis = getTime();
			result = DateFormats.weekdayName(millis);
		}
		
		return result;
	}
	
	public String getPrecipitation() {
		return WeatherFormatter.formatPrecipitation(this.precipitation);
	}
	
	public String getSnowLine() {
		return WeatherFormatter.formatMeters(this.snowLine);
	}
	
	public String getSnowfall() {
		return WeatherFormatter.formatCentimeters(this.snowFallTotal);
	}
	
	public long getTime() {
		return DateFormats.parseIsoTime(this.date);
	}
	
	public String getTimeOfDayString() {
		return DateFormats.formatHourLabel(getTime());
	}
	
	public String getWindDirection() {
		return LocalizedLabels.localizeDirection(MyApplication.getAppContext(), this.windDirection);
	}
	
	public int getWindDirectionImageId() {
		// The direction is lower-cased into a resource name; for example, NW looks up
		// wind_direction_nw. A null direction or an unknown resource gives 0.
		return windDirection == null ? 0 : getImageIdFromResourceName("wind_direction_" + windDirection.toLowerCase(Locale.GERMANY));
	}
	
	public String getWindSpeed() {
		// The same wind speed goes to both formatters, giving the speed text followed by the
		// Beaufort text in brackets.
		return String.format(
				Locale.getDefault(),
				"%s (%s)",
				WeatherFormatter.formatSpeedKmh(windSpeed),
				WeatherFormatter.formatBeaufort(windSpeed));
	}
	
	public boolean hasCode() {
		return TextHelper.isNotBlank(getCode());
	}
	
	public boolean hasForecast() {
		return TextHelper.isNotBlank(text);
	}
}
