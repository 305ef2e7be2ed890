/*
 * Callbacks LayerSelector uses to report group selection, item toggles and group activation
 * changes.
 */
package de.mirorix.maps;

public interface LayerSelectionListener {
    void onLayerSelected(MapLayerGroup group);

    void onItemSelectionChanged(MapLayerGroup group, MapSource item);

    void onLayerActivated(MapLayerGroup group);
}
