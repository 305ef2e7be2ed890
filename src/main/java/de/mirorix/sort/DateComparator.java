/*
 * Sorts tours or POIs by a date string that a DateExtractor pulls out, with the extractor chosen
 * by a factory method. Newest dates come first, and items whose date is missing or unparsable go
 * last. Dates are parsed with the pattern yyyy-MM-dd'T'HH:mm:ss.
 */
package de.mirorix.sort;

import de.mirorix.objects.TourOrPoi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class DateComparator implements Comparator {

	private DateExtractor dateSource;
	private SimpleDateFormat dateFormat;

	private DateComparator() {
		// SimpleDateFormat keeps parse state, so one instance should not serve two sorts at once.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN);
	}

	public static DateComparator createInspectionOrder() {
		DateComparator instance = new DateComparator();
		instance.dateSource = new InspectionDateExtractor();
		return instance;
	}

	public static DateComparator createSnowfallOrder() {
		DateComparator instance = new DateComparator();
		instance.dateSource = new SnowfallDateExtractor();
		return instance;
	}

	public int compareDates(TourOrPoi p1, TourOrPoi p2) {
		Date date1 = null;
		Date date2 = null;
		int ret = 0;
		String s1 = dateSource.extract(p1);
		if (s1 != null) {
			try {
				date1 = dateFormat.parse(s1);
			} catch (ParseException e) {
				// A parse failure is printed and the date is then treated as absent.
				e.printStackTrace();
			}
		}
		String s2 = dateSource.extract(p2);
		if (s2 != null) {
			try {
				date2 = dateFormat.parse(s2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (date1 != null && date2 != null) {
			// The arguments are swapped to get descending order: 2020 against 2021 gives a
			// positive result, so 2021 comes first.
			ret = date2.compareTo(date1);
		} else if (date1 != null) {
			// Only p1 has a date, so p1 goes first.
			ret = -1;
		} else if (date2 != null) {
			ret = 1;
		}
		return ret;
	}

	@Override
	public int compare(Object p1, Object p2) {
		return compareDates((TourOrPoi) p1, (TourOrPoi) p2);
	}

}
