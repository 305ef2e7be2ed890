package de.mirorix.fragments;

import de.mirorix.maps.IntRange;
import de.mirorix.maps.ZoomRangeProvider;

class ZoomLimitProvider implements ZoomRangeProvider {

    final BaseMapFragment host;

    ZoomLimitProvider(BaseMapFragment host) {
        this.host = host;
    }
    @Override
    public IntRange getZoomRange() {
        IntRange range = host.layerManager.getCurrentGroup().getZoomRange();
        // In offline mode, the max zoom is capped at 16 and the min is kept. A 0–18 source becomes
        // 0–16, and 0–14 stays 0–14.
        if (host.offlineMode) {
            range = new IntRange(range.getMin(), Math.min(range.getMax(), 16));
        }
        return range;
    }
}
