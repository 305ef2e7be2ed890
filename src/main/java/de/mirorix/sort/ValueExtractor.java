/*
 * Strategy returning the numeric key that TourOrPoiComparator compares for an item.
 */
package de.mirorix.sort;

import de.mirorix.objects.TourOrPoi;

interface ValueExtractor {
    double extract(TourOrPoi tourOrPoi);
}
