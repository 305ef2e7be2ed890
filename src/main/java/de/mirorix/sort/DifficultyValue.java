/*
 * Supplies the numeric value of an item's tour difficulty as the sort key for TourOrPoiComparator.
 */
package de.mirorix.sort;

import de.mirorix.objects.TourOrPoi;

final class DifficultyValue implements ValueExtractor {
    @Override
    public double extract(TourOrPoi tourOrPoi) {
	return tourOrPoi.getTourDifficulty().getValue();
    }
}
