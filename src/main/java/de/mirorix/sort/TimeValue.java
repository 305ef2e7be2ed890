/*
 * Supplies an item's time as the sort key, mapping zero or negative times to NaN, which
 * Double.compare sorts after every number.
 */
package de.mirorix.sort;

import de.mirorix.objects.TourOrPoi;

final class TimeValue implements ValueExtractor {
    @Override
    public double extract(TourOrPoi tourOrPoi) {
	return tourOrPoi.getTime() > 0 ? tourOrPoi.getTime() : Double.NaN;
    }
}
