/*
 * Supplies an item's price as the sort key for TourOrPoiComparator.
 */
package de.mirorix.sort;

import de.mirorix.objects.TourOrPoi;

final class PriceValue implements ValueExtractor {
    @Override
    public double extract(TourOrPoi tourOrPoi) {
	return tourOrPoi.getPrice();
    }
}
