/*
 * Returns the total top snowfall of an item's ski resort, or 0.0 when there is no ski resort or
 * snow data, so such items sort as having no snow.
 */
package de.mirorix.sort;

import de.mirorix.objects.TourOrPoi;

final class SnowfallValue implements ValueExtractor {
    @Override
    public double extract(TourOrPoi tourOrPoi) {
	return (tourOrPoi.getSkiresort() != null && tourOrPoi.getSkiresort().getSnow() != null)
			? tourOrPoi.getSkiresort().getSnow().getSnowfallTotalTop() : 0.0;
    }
}
