/*
 * Orders tours or POIs by trimmed title with a lazily created German collator at SECONDARY
 * strength. Items with a title come before items without one, and two missing titles compare as
 * equal.
 */
package de.mirorix.sort;

import de.mirorix.objects.TourOrPoi;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class TitleComparator implements Comparator {

	private Collator collator;

	public int compareTitles(TourOrPoi p1, TourOrPoi p2) {
		// The default of 1 covers the case where title1 is null and title2 is present, moving the
		// untitled item after the titled one.
		int ret = 1;
		String title1 = p1.getTitle();
		String title2 = p2.getTitle();
		if (title1 == null && title2 == null) {
			ret = 0;
		} else if (title1 != null) {
			if (title2 == null) {
				ret = -1;
			} else {
				title1 = title1.trim();
				title2 = title2.trim();
				if (collator == null) {
					collator = Collator.getInstance(Locale.GERMAN);
					collator.setStrength(Collator.SECONDARY);
				}
				ret = collator.compare(title1, title2);
			}
		}
		return ret;
	}

	@Override
	public int compare(Object p1, Object p2) {
		return compareTitles((TourOrPoi) p1, (TourOrPoi) p2);
	}
}
