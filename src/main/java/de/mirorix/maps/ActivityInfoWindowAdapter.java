/*
 * Supplies the Google Maps info window for every marker by inflating one fixed layout resource
 * through the activity's layout inflater, whichever marker is shown.
 */
package de.mirorix.maps;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.model.Marker;

import de.mirorix.alpregio.Emsland.R;

class ActivityInfoWindowAdapter implements InfoWindowAdapter {
    final MapController controller;

    private Activity activity = null;

    public ActivityInfoWindowAdapter(MapController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map asks for contents only when getInfoWindow returns null, which it never does
        // here.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View v = activity.getLayoutInflater().inflate(R.layout.zero_dimension_layout, null);
        return v;
    }
}
