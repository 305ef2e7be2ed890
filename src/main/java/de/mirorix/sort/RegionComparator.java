/*
 * Ranks geocoder regions by how well they match a search term, trying each tier in turn. The tiers
 * are an exact name match, a name prefix, and the term as a word in the name. Next come a prefix
 * match and a word match in the geocoder result, then the higher level first. German collation of
 * the names settles any remaining tie. All matching ignores case using the default locale.
 */
package de.mirorix.sort;

import de.mirorix.objects.GeocoderRegion;

import java.util.Comparator;
import java.util.Locale;

public class RegionComparator implements Comparator {

	private String searchText;
	private StringComparator stringComparator;

	public RegionComparator(String searchText) {
		if (searchText != null) {
			// Lowercased once here so each match only lowercases the region text; a null term
			// makes every match test false.
			this.searchText = searchText.toLowerCase(Locale.getDefault());
		}
		stringComparator = new StringComparator();
	}

	private boolean matchesWhole(String text) {
		return text.toLowerCase(Locale.getDefault()).equals(searchText);
	}

	private boolean startsWithTerm(String text) {
		return searchText != null && text.toLowerCase(Locale.getDefault()).startsWith(searchText);
	}

	private boolean containsTerm(String text) {
		if (searchText == null) {
			return false;
		}
		text = text.toLowerCase(Locale.getDefault());
		// For the term "berg", "Bad Berg", "Berg-Ost" and "Heidelberg" (by its ending) match, but
		// "Bergen" does not.
		return text.contains(" " + searchText) || text.contains(searchText + " ")
				|| text.contains("-" + searchText) || text.contains(searchText + "-")
				|| text.endsWith(searchText);
	}

	public int compareRegions(GeocoderRegion o1, GeocoderRegion o2) {
		// Every branch below overwrites this value.
		int result = -1;

		if (matchesWhole(o1.getName()) && !matchesWhole(o2.getName())) {
			result = -1;
		} else if (!matchesWhole(o1.getName()) && matchesWhole(o2.getName())) {
			result = 1;
		} else if (startsWithTerm(o1.getName()) && !startsWithTerm(o2.getName())) {
			result = -1;
		} else if (!startsWithTerm(o1.getName()) && startsWithTerm(o2.getName())) {
			result = 1;
		} else if (containsTerm(o1.getName()) && !containsTerm(o2.getName())) {
			result = -1;
		} else if (!containsTerm(o1.getName()) && containsTerm(o2.getName())) {
			result = 1;
		} else if (startsWithTerm(o1.getGeocoderResult()) && !startsWithTerm(o2.getGeocoderResult())) {
			result = -1;
		} else if (!startsWithTerm(o1.getGeocoderResult()) && startsWithTerm(o2.getGeocoderResult())) {
			result = 1;
		} else if (containsTerm(o1.getGeocoderResult()) && !containsTerm(o2.getGeocoderResult())) {
			result = -1;
		} else if (!containsTerm(o1.getGeocoderResult()) && containsTerm(o2.getGeocoderResult())) {
			result = 1;
		} else if (o1.getLevel() > o2.getLevel()) {
			result = -1;
		} else if (o1.getLevel() < o2.getLevel()) {
			result = 1;
		} else {
			result = stringComparator.compareStrings(o1.getName(), o2.getName());
		}
		return result;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareRegions((GeocoderRegion) o1, (GeocoderRegion) o2);
	}
}
