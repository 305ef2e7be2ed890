/*
 * Stores map display choices: the selected map layer by enum name, an enabled flag per
 * base-and-overlay pair, offline mode, and two show toggles. It passes the same preferences name
 * as OfflineStoragePreferences, so keys here must not clash with that class's keys.
 */
package de.mirorix.application;

import android.content.Context;

import com.drasator.common.BasePrefs;

import de.mirorix.maps.MapLayer;

public class MapLayerPreferences extends BasePrefs {

    public MapLayerPreferences(Context context) {
        super(context, "preferences_offline_settings");
    }

    public void setSelectedMapLayer(MapLayer mapLayer) {
        putString("selected_map_layer", mapLayer != null ? mapLayer.name() : null);
    }

    /**
     * The key joins both enum names with an underscore, so each base layer keeps its own setting
     * for a given overlay. Both layers must be non-null.
     */
    public void setOverlayEnabled(MapLayer baseLayer, MapLayer overlayLayer, boolean enabled) {
        putBoolean(baseLayer.name() + "_" + overlayLayer.name(), enabled);
    }

    public void setOfflineModeEnabled(boolean offlineModeEnabled) {
        putBoolean("offline_mode_enabled", offlineModeEnabled);
    }

    public boolean isOfflineModeEnabled() {
        return getBoolean("offline_mode_enabled", false);
    }

    public boolean isOverlayEnabled(MapLayer baseLayer, MapLayer overlayLayer, boolean defaultValue) {
        return getBoolean(baseLayer.name() + "_" + overlayLayer.name(), defaultValue);
    }

    public void setShowAdditionalMapContent(boolean isShown) {
        putBoolean("show_additional_map_content", isShown);
    }

    public boolean isShowAdditionalMapContent() {
        return getBoolean("show_additional_map_content", true);
    }

    public void setShowMyMap(boolean isShown) {
        putBoolean("show_my_map", isShown);
    }

    public boolean isShowMyMap() {
        return getBoolean("show_my_map", true);
    }

    public MapLayer getSelectedMapLayer() {
        MapLayer selectedMapLayer = null;
        // A stored name that no longer matches a MapLayer constant is logged and treated as no
        // selection. Callers therefore get null both when nothing is stored and when the name is
        // stale.
        String mapLayerName = getString("selected_map_layer", (String) null);
        if (mapLayerName != null) {
            try {
                selectedMapLayer = MapLayer.valueOf(mapLayerName);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
        return selectedMapLayer;
    }
}
