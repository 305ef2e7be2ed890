/*
 * Holds a tile list's main index and its transparent-tile index, and maps a map layer to the ids
 * of the tile lists that cover it.
 */
package de.mirorix.tiles;

import de.mirorix.maps.MapLayer;

public class TileIndexPair {
	private TileIndex zoomIndex;

	private TileIndex transparentIndex;

	/**
	 * container class for a zoomTileIndex and a transparentTileIndex.
	 * 
	 * @param zoomIndex
	 * @param transparentIndex
	 */
	public TileIndexPair(final TileIndex zoomIndex,
			final TileIndex transparentIndex) {
		// Null indexes are replaced by empty ones, so callers can call containsTile without null
		// checks; an empty index contains no tile.
		this.zoomIndex = zoomIndex == null ? new TileIndex() : zoomIndex;
		this.transparentIndex = transparentIndex == null ? new TileIndex()
				: transparentIndex;
	}

	/**
	 * Returns null for any layer not listed here, so callers get no tile list ids for those
	 * layers.
	 */
	public static String[] getLayerTileLists(final MapLayer layer) {
		String[] result;
		switch (layer) {
		case SWISSTOPO:
			result = new String[] { "ch_topo" };
			break;
		case TOPO_LAYER:
			result = new String[] { "de_topo" };
			break;
		case OUTDOORACTIVE_SUMMER:
			result = new String[] { "MirorixSummer" };
			break;
		case OUTDOORACTIVE_WINTER:
			result = new String[] { "MirorixWinter" };
			break;
		case OA_CYCLE_WAYS_LAYER:
		case OA_HIKING_WAYS_LAYER:
		case OA_HORSEBACK_RIDING_LAYER:
		case OA_MTB_LAYER:
			// Two ids: when used as OfflineTileProvider include lists, a tile passes if either
			// list covers it.
			result = new String[] { "MirorixSummer", "ch_topo" };
			break;
		default:
			result = null;
			break;
		}
		return result;
	}

	public TileIndex getZoomIndex() {
		return zoomIndex;
	}

	public TileIndex getTransparentIndex() {
		return transparentIndex;
	}
}
