/*
 * Fetches, in the background, the encoded geometry of the first tour or POI given to execute. Only
 * tours[0] is read, so at least one argument is required.
 */
package de.mirorix.tracking;

import de.mirorix.framework.CallbackProgressTask;
import de.mirorix.objects.DetailedTourOrPoi;

final class GeometryLoadTask extends CallbackProgressTask<DetailedTourOrPoi, String>
{
	@Override
	protected String doInBackground(final DetailedTourOrPoi... tours)
	{
		return loadGeometry(tours);
	}

	protected String loadGeometry(final DetailedTourOrPoi... tours)
	{
		return tours[0].getEncodedGeometry();
	}
}
