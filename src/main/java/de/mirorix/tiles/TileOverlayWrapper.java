package de.mirorix.tiles;

import com.google.android.gms.maps.model.TileOverlay;

public class TileOverlayWrapper {
	private TileOverlay overlay;
	private OfflineTileProvider provider;

	/**
	 * Wrapper to wrap the TileOverlay and TileProvider together.
	 */
	public TileOverlayWrapper(final TileOverlay overlay,
			final OfflineTileProvider provider) {
		this.overlay = overlay;
		this.provider = provider;
	}

	/**
	 * Remove the layers from the map and closes the TileProvider.
	 */
	public void remove() {
		// The provider is closed first to release its database caller. Clearing the tile cache
		// afterwards drops the tiles held for the removed overlay.
		provider.close();
		overlay.remove();

		overlay.clearTileCache();
	}
}
