/*
 * Sorts tours or POIs by one numeric key, chosen by a factory method that pairs a ValueExtractor
 * with a direction. Price, time, length and difficulty sort ascending, while ranking and snowfall
 * sort descending. The private constructor leaves the extractor null, so usable instances come
 * only from the factories, and each fixes its key at creation.
 */
package de.mirorix.sort;

import de.mirorix.objects.TourOrPoi;

import java.util.Comparator;

public class TourOrPoiComparator implements Comparator {

	private ValueExtractor extractor;
	private boolean descending = false;

	private TourOrPoiComparator() {
		// private constructor
	}

	public static TourOrPoiComparator byPrice() {
		TourOrPoiComparator instance = new TourOrPoiComparator();
		instance.extractor = new PriceValue();
		return instance;
	}

	public static TourOrPoiComparator byTime() {
		TourOrPoiComparator instance = new TourOrPoiComparator();
		instance.extractor = new TimeValue();
		return instance;
	}

	public static TourOrPoiComparator byRankingDescending() {
		TourOrPoiComparator instance = new TourOrPoiComparator();
		instance.descending = true;
		instance.extractor = new RankingValue();
		return instance;
	}

	public static TourOrPoiComparator byLength() {
		TourOrPoiComparator instance = new TourOrPoiComparator();
		instance.extractor = new LengthValue();
		return instance;
	}

	public static TourOrPoiComparator byDifficulty() {
		TourOrPoiComparator instance = new TourOrPoiComparator();
		instance.extractor = new DifficultyValue();
		return instance;
	}

	public static TourOrPoiComparator bySnowfallDescending() {
		TourOrPoiComparator instance = new TourOrPoiComparator();
		instance.descending = true;
		instance.extractor = new SnowfallValue();
		return instance;
	}

	public int compareTours(TourOrPoi p1, TourOrPoi p2) {
		double value1 = extractor.extract(p1);
		double value2 = extractor.extract(p2);
		// Double.compare ranks NaN above every number, so TimeValue's NaN for a missing time sorts
		// last when ascending. When descending the values are swapped: snowfall 30 against 50
		// gives a positive result, so 50 comes first.
		return descending ? Double.compare(value2, value1) : Double.compare(value1, value2);
	}

	@Override
	public int compare(Object p1, Object p2) {
		return compareTours((TourOrPoi) p1, (TourOrPoi) p2);
	}

}
