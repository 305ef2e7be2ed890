/*
 * Click handler for the region's static map that opens GMapActivity centred on the region geometry
 * at zoom 10. The map starts with two winter base layers and the avalanche report layer, and its
 * content and "my map" panels are hidden. Regions without geometry ignore the tap.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

import de.mirorix.activities.GMapActivity;
import de.mirorix.maps.MapLayer;
import de.mirorix.objects.AvalancheReport.AvalancheRegion;

class MapClickListener implements View.OnClickListener {
    final AvalancheRegion region;

    final AvalancheWarningFragment fragment;

    MapClickListener(AvalancheWarningFragment fragment, AvalancheRegion region) {
        this.fragment = fragment;
        this.region = region;
    }

    @Override
    public void onClick(View v) {
        if(region.hasGeometry()) {
            Intent intent = new Intent(fragment.getContext(), GMapActivity.class);
            intent.putExtra("hide_content_panel", true);
            intent.putExtra("hide_my_map_panel", true);
            // Layers are passed by enum name, so the names must match MapLayer constants on the
            // receiving side.
            intent.putExtra("map_layer_names", new String[] { MapLayer.OUTDOORACTIVE_WINTER.name(), MapLayer.MIRORIX_OSM_WINTER.name(), MapLayer.DUMMY_AVALANCHE_REPORT_LAYER.name() });
            intent.putExtra("map_camera_position", CameraPosition.builder().target(region.getGeometryLatLng()).zoom(10f).build());
            
            fragment.startActivity(intent);
        }
    }
}
