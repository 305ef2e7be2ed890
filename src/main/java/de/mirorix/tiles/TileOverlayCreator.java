package de.mirorix.tiles;

import com.google.android.gms.maps.model.TileOverlayOptions;

import de.mirorix.maps.MapController;

public class TileOverlayCreator {
	private OfflineTileProvider provider;
	private TileOverlayOptions options;

	/**
	 * Reopens the provider and creates the tile overlay options for it.
	 */
	public TileOverlayCreator(final OfflineTileProvider provider) {
		this.provider = provider;
		// Must run before the provider goes into the options. It registers this layer as a
		// database caller and picks the database that getTile reads.
		this.provider.reopen();

		options = new TileOverlayOptions();
		options.tileProvider(this.provider);
		// The z-index is the layer group index, so overlays stack by group.
		options.zIndex(this.provider.getMaxZoom());
	}

	/**
	 * Adds the OverlayProvider to google maps.
	 * 
	 * @return the wrapped OverlayProvider
	 */
	public TileOverlayWrapper addToMap(final MapController map) {
		return new TileOverlayWrapper(map.addTileOverlay(options), provider);
	}
}
