/*
 * Strategy that returns an item's date string for DateComparator, or null when the item has none.
 */
package de.mirorix.sort;

import de.mirorix.objects.TourOrPoi;

interface DateExtractor {
    String extract(TourOrPoi tourOrPoi);
}
