/*
 * Returns the last-snowfall date of an item's ski resort, or null when there is no ski resort or
 * snow data, which DateComparator sorts last.
 */
package de.mirorix.sort;

import de.mirorix.objects.TourOrPoi;

final class SnowfallDateExtractor implements DateExtractor {
    @Override
    public String extract(TourOrPoi tourOrPoi) {
	return (tourOrPoi.getSkiresort() != null && tourOrPoi.getSkiresort().getSnow() != null)
			? tourOrPoi.getSkiresort().getSnow().getLastSnowfall() : null;
    }
}
