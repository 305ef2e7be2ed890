/*
 * Fixed look-back periods for date filters, each with a day count and a label resource. fromDays
 * maps a stored day count back to its filter and falls back to TWO_WEEKS for any other count.
 */
package de.mirorix.launcher;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.DateFormats;

public enum DateRangeFilter {
    TWO_WEEKS(14, R.string.zwei_Wochen),
    ONE_MONTH(30, R.string.ein_Monat),
    ONE_YEAR(365, R.string.ein_Jahr);

    private int labelRes;
    private int days;

    DateRangeFilter(int days, int labelRes) {
        this.days = days;
        this.labelRes = labelRes;
    }

    public static DateRangeFilter fromDays(int days) {
        for (DateRangeFilter filter : values()) {
            if (filter.getDays() == days) {
                return filter;
            }
        }
        return TWO_WEEKS;
    }

    public int getDays() {
        return days;
    }

    public long getStartMillis() {
        // Long factors keep the product in long: ONE_YEAR gives 365 * 86,400,000 = 31,536,000,000
        // ms, which exceeds the int range.
        return System.currentTimeMillis() - getDays() * 24L * 3600L * 1000L;
    }

    public String getStartDate() {
        return DateFormats.formatIsoUtcMillis(getStartMillis());
    }

    public int getLabelRes() {
        return labelRes;
    }
}
