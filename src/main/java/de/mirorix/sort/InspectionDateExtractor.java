/*
 * Supplies an item's day-of-inspection string as the date key for DateComparator.
 */
package de.mirorix.sort;

import de.mirorix.objects.TourOrPoi;

final class InspectionDateExtractor implements DateExtractor {
    @Override
    public String extract(TourOrPoi tourOrPoi) {
	return tourOrPoi.getDayOfInspection();
    }
}
