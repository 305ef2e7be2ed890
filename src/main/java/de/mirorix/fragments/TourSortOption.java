/*
 * Sort choices, each with a string resource for its label, mapped to comparators for tours and
 * POIs and, for two of them, for avalanche regions. fromName parses names case-insensitively and
 * returns null instead of throwing.
 */
package de.mirorix.fragments;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.sort.DateComparator;
import de.mirorix.sort.DistanceComparator;
import de.mirorix.sort.NameComparator;
import de.mirorix.sort.TitleComparator;
import de.mirorix.sort.TourOrPoiComparator;
import de.mirorix.objects.AvalancheReport.AvalancheRegion;
import de.mirorix.objects.TourOrPoi;

import java.util.Comparator;
import java.util.Locale;

public enum TourSortOption {
	/**
	 * TEMPORARY has label 0, which is not a valid string resource.
	 */
	ALPHABET(R.string.Alphabet), MAP(R.string.Karte), DISTANCE(R.string.Entfernung), DURATION(R.string.Dauer), RANKING(R.string.Qualitaet), LENGTH(
	    R.string.Strecke), DIFFICULTY(R.string.Schwierigkeit), DEPTHOFSNOW(R.string.Schneehoehe), LASTSNOWFALL(
	    R.string.Letzter_Schneefall), DATE(R.string.Datum), PRICE(R.string.Preis), AR(R.string.Live_Ansicht), TEMPORARY(0);

	public static TourSortOption fromName(String value) {
		TourSortOption result = null;
		try {
			// Locale.US keeps distance becoming DISTANCE even under a default locale that
			// upper-cases i to a dotted capital. Null or unknown input is caught and yields null.
			result = TourSortOption.valueOf(value.toUpperCase(Locale.US));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private TourSortOption(int labelResId) {
		this.labelResId = labelResId;
	}

	private int labelResId;

	public int getLabelResId() {
		return labelResId;
	}

	/**
	 * MAP, AR and TEMPORARY match no case and get null, so callers must handle a missing
	 * comparator.
	 */
	public Comparator<TourOrPoi> getComparator() {
		Comparator<TourOrPoi> comparator = null;
		switch (this) {
		case ALPHABET:
			comparator = new TitleComparator();
			break;
		case DISTANCE:
			// Distance ordering uses the same generic DistanceComparator as the region comparator
			// below.
			comparator = new DistanceComparator<TourOrPoi>();
			break;
		case DURATION:
			comparator = TourOrPoiComparator.byTime();
			break;
		case RANKING:
			comparator = TourOrPoiComparator.byRankingDescending();
			break;
		case LENGTH:
			comparator = TourOrPoiComparator.byLength();
			break;
		case DIFFICULTY:
			comparator = TourOrPoiComparator.byDifficulty();
			break;
		case DEPTHOFSNOW:
			comparator = TourOrPoiComparator.bySnowfallDescending();
			break;
		case LASTSNOWFALL:
			comparator = DateComparator.createSnowfallOrder();
			break;
		case DATE:
			comparator = DateComparator.createInspectionOrder();
			break;
		case PRICE:
			comparator = TourOrPoiComparator.byPrice();
			break;
		}
		return comparator;
	}

	/**
	 * Only ALPHABET and DISTANCE give a region comparator; every other option returns null.
	 */
	public Comparator<AvalancheRegion> getRegionComparator() {
		Comparator<AvalancheRegion> comparator = null;
		switch (this) {
		case ALPHABET:
			comparator = new NameComparator<AvalancheRegion>();
			break;
		case DISTANCE:
			comparator = new DistanceComparator<AvalancheRegion>();
			break;
		default:
			break;
		}
		return comparator;
	}
}
