/*
 * Supplies an item's length as the sort key for TourOrPoiComparator.
 */
package de.mirorix.sort;

import de.mirorix.objects.TourOrPoi;

final class LengthValue implements ValueExtractor {
    @Override
    public double extract(TourOrPoi tourOrPoi) {
	return tourOrPoi.getLength();
    }
}
