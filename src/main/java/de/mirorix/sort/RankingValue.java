/*
 * Supplies an item's ranking as the key, which TourOrPoiComparator sorts in descending order.
 */
package de.mirorix.sort;

import de.mirorix.objects.TourOrPoi;

final class RankingValue implements ValueExtractor {
    @Override
    public double extract(TourOrPoi tourOrPoi) {
	return tourOrPoi.getRanking();
    }
}
