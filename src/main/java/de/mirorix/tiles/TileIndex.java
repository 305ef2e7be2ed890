package de.mirorix.tiles;

import de.mirorix.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Per zoom, each row y maps to an int array of inclusive x ranges stored as pairs [from, to, from,
 * to, ...]. The array must have even length.
 */
public class TileIndex {
	/**
	 * {@code zoomTileIndices} holds the offlineTileList tiles for every
	 * zoomLevel. For the list of zoomLevels see indexes in
	 * {@code zoomTileIndices}.
	 */
	private final Map<Integer, Map<Integer, int[]>> zoomTileIndices;

	/**
	 * {@code relatedZoomIndices} holds a map of zoomlevels where the
	 * specific zoomLevel doesn't hold any data but relates to another one.
	 */
	private final Map<Integer, Integer> relatedZoomIndices;

	TileIndex() {
		zoomTileIndices = new HashMap<Integer, Map<Integer, int[]>>();
		relatedZoomIndices = new HashMap<Integer, Integer>();
	}

	/**
	 * Returns information about the contents of this index.
	 */
	String describe() {
		String log = "";
		log += "tilelist has " + zoomTileIndices.size() + " zoom based tileIndices and " + relatedZoomIndices.size() + " relation based indices.";
		return log;
	}

	/**
	 * Add a zoomLevel relation to the index.
	 * 
	 * @param zoomLevel
	 * @param relatedZoomLevel
	 */
	void putRelation(final int zoomLevel, final int relatedZoomLevel) {
		relatedZoomIndices.put(zoomLevel, relatedZoomLevel);
	}

	void putZoomIndices(final int zoomLevel, final Map<Integer, int[]> zoomIndex) {
		zoomTileIndices.put(zoomLevel, zoomIndex);
	}

	public boolean containsTile(int x, int y, int zoomLevel) {
		boolean result = false;

		if (zoomTileIndices.containsKey(zoomLevel)) {
			// Example: ranges {2, 4, 10, 10} for row y hold x = 2, 3, 4 and 10.
			final int[] ranges = zoomTileIndices.get(zoomLevel).get(y);
			if (ranges != null) {
				for (int i = 0; i < ranges.length; i += 2) {
					if (x >= ranges[i] && x <= ranges[i + 1]) {
						return true;
					}
				}
			}
		} else if (relatedZoomIndices.containsKey(zoomLevel)) {
			// A related zoom has no data of its own. Coordinates are halved per level down or
			// doubled per level up to the reference zoom. Example: (10, 6) at zoom 5 related to
			// zoom 3 becomes (2, 1). Scaling up maps to the top-left child only.
			final int referenceZoom = relatedZoomIndices.get(zoomLevel);

			// A relation to itself answers false. Relations are followed recursively, so they must
			// not form a cycle.
			if (referenceZoom != zoomLevel) {
				if (referenceZoom < zoomLevel) {
					for (int i = 0; i < zoomLevel - referenceZoom; i++) {
						x >>= 1;
						y >>= 1;
					}
				} else if (referenceZoom > zoomLevel) {
					for (int i = 0; i < referenceZoom - zoomLevel; i++) {
						x <<= 1;
						y <<= 1;
					}
				}

				result = containsTile(x, y, referenceZoom);
			}
			return result;
		}
		// Reached when the zoom is unknown or its row has no matching range.
		DebugLog.error(getClass(), "canServeTile(" + x + ", " + y + ", "
				+ zoomLevel + ") -- returning false");
		return result;
	}
}
