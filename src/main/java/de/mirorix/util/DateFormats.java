package de.mirorix.util;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormats {
    /**
     * These shared SimpleDateFormat instances keep parse state, so methods using them must not run
     * concurrently.
     */
    private static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN);
    private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);
    private static SimpleDateFormat germanDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    private static SimpleDateFormat germanDateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss",
        Locale.getDefault());

    /**
     * Returns the localized month name for the given Calendar.MONTH index value.
     */
    public static String monthName(int month) {
        // month is a Calendar.MONTH index, 0 for January. "LLL" gives the short stand-alone month
        // name in the device locale.
        Calendar cal = (Calendar) Calendar.getInstance().clone();
        SimpleDateFormat df;

        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month);
        df = new SimpleDateFormat("LLL", Locale.getDefault());

        return df.format(cal.getTime());
    }

    /**
     * Returns the given time millis as German date.
     *
     * @param time
     *            Value given by Calendar.getTimeInMillis()
     */
    public static String formatGermanDate(long time) {
        return germanDateFormat.format(new Date(time));
    }

    /**
     * Returns a date string formatted in the German way (<code>31.12.1999</code>).<br>
     * Accepts ISO date times (<code>1999-12-31T23:59:00</code>) as well as plain ISO dates:<br>
     * <code>1999-12-31</code>
     *
     * @param date
     *            Either ISO date time or ISO date.
     */
    public static String parseAnyDate(String date) {
        if (date != null) {
            // The date-time pattern is tried first. "1999-12-31" fails it and falls back to the
            // plain date pattern; both paths yield "31.12.1999".
            String parsed = parseWith(date, isoDateTimeFormat); // ISO date time.

            if (parsed == null) {
                parsed = parseWith(date, isoDateFormat); // ISO date.
            }
            return parsed;
        }
        return null;
    }

    /**
     * Returns null when the text does not match; the ParseException is only logged.
     */
    private static String parseWith(String date, SimpleDateFormat parser) {
        String German = null;

        if (date != null) {
            try {
                German = germanDateFormat.format(parser.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return German;
    }

    /**
     * Format Calendar into an ISO date-time string.
     */
    public static String formatIsoCalendar(Calendar calendar) {
        return formatIsoUtc(calendar.getTime());
    }

    /**
     * The time is written in UTC, which the literal Z states.
     */
    private static String formatIsoUtc(Date date) {
        SimpleDateFormat isoUtcFormat;

        isoUtcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        isoUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return isoUtcFormat.format(date);
    }

    /**
     * Parses an ISO date-time string and returns value as time millis for the Calendar.getTimeInMillis() method.
     */
    public static long parseIsoTime(String time) {
        // Unparseable input yields 0, the epoch.
        long millis = 0;
        try {
            millis = isoDateTimeFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Formats a timestamp in the format <code>dd.MM.yyyy HH:mm:ss</code>.
     *
     * @param unixTime
     *            Time in Unix format.
     */
    public static String formatGermanDateTime(long unixTime) {
        return germanDateTimeFormat.format(new Date(unixTime));
    }

    /**
     * Returns a label for the hour of day of the given time, followed by the localized <code>Uhr</code> string,
     * e.g. <code>12 Uhr</code>.
     */
    public static String formatHourLabel(long time) {
        Calendar cal = (Calendar) Calendar.getInstance().clone();
        cal.setTimeInMillis(time);
        // The hour is 0 to 23 with no leading zero, e.g. 16 for 4 pm.
        return cal.get(Calendar.HOUR_OF_DAY) + " " + MyApplication.getResourceString(R.string.Uhr);
    }

    /**
     * Parses a time stamp like <code>2013-10-24T16:00:00Z</code> into a Calendar object.
     */
    public static Calendar parseUtcCalendar(String unixTime) throws ParseException {
        Calendar calendar = GregorianCalendar.getInstance();
        // The trailing Z is matched literally, and the text is read as UTC time.
        SimpleDateFormat isoUtcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        isoUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTime(isoUtcFormat.parse(unixTime));
        return calendar;
    }

    /**
     * Returns the name of the weekday for the given time.
     *
     * @param time
     *            Value as returned by Calendar.getTimeInMillis()
     */
    public static String weekdayName(long time) {
        Calendar cal = (Calendar) Calendar.getInstance().clone();
        cal.setTimeInMillis(time);
        // Full weekday name in the device locale, e.g. "Monday".
        return cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
    }

    /**
     * Returns a formatted time stamp ending in Z for the given UNIX millis.
     *
     * @return <code>2015-09-04T05:02:00Z</code>
     */
    public static String formatIsoUtcMillis(long unixtime) {
        return formatIsoUtc(new Date(unixtime));
    }

    /**
     * Returns a formatted time stamp in local time.
     *
     * @return <code>2015-09-04T05:02:00</code>
     */
    public static String formatIsoLocal(long unixtime) {
        // Uses the same pattern as parseIsoTime, so its output can be parsed back.
        return isoDateTimeFormat.format(new Date(unixtime));
    }
}
