package de.mirorix.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.MapLocation;

/**
 * LocationSelectionFragment shows the currently selected location and embeds the map fragment
 * for changing it.
 */
public class LocationSelectionFragment extends Fragment {
    /** Null if none set. */
    private MapLocation location;
    private LinearLayout locationLayout;
    private TextView locationText;

    /**
     * Writes the current state of the location to the given Bundle.
     * 
     * @param bundle
     *            Bundle to write.
     */
    private Bundle writeLocationToBundle(Bundle bundle) {
        // "mapLocation" is the key for saving, restoring and the map fragment's arguments, so all
        // three must use the same name. A null location is stored as null.
        bundle.putParcelable("mapLocation", location);
        return bundle;
    }

    /**
     * Updates the view with the location data.
     */
    private void updateLocationView() {
        // This does nothing before onCreateView has bound the views. The layout is shown only for
        // a non-null, valid location and hidden otherwise.
        if(locationLayout != null) {
            if(location != null && location.isValid()) {
                locationLayout.setVisibility(View.VISIBLE);
                locationText.setText(location.getName());
            } else {
                locationLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores a previously saved location from an instance state. If given a null bundle, does
     * nothing.
     * 
     * @param bundle
     *            Bundle to restore.
     */
    private void restoreLocation(Bundle bundle) {
        if(bundle != null) {
            // A bundle without the key returns null here, which resets the location and hides the
            // layout.
            location = bundle.getParcelable("mapLocation");
            updateLocationView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle instanceData) {
        View fragmentView = inflater.inflate(R.layout.condition_location_fragment, parent, false);
        locationLayout = (LinearLayout)fragmentView
            .findViewById(R.id.location_selection_current_location_layout);
        locationText = (TextView)fragmentView.findViewById(R.id.location_selection_current_location);
        // Restore state, preferring the saved instance state over the arguments.
        if(instanceData != null) {
            restoreLocation(instanceData);
        } else {
            restoreLocation(getArguments());
        }
        // Open the map fragment.
        de.mirorix.fragments.LocationSelectionFragment mapFragment;
        // The map fragment starts from the same location under the same key, plus a string
        // resource id under "openmaptext".
        Bundle mapFragmentArguments = writeLocationToBundle(new Bundle());
        mapFragmentArguments.putInt("openmaptext", R.string.Standort_in_Karte_setzen);
        mapFragment = new de.mirorix.fragments.LocationSelectionFragment();
        mapFragment.setArguments(mapFragmentArguments);
        // Every onCreateView replaces whatever sits in the container, so a recreated view always
        // gets a new map fragment.
        getFragmentManager().beginTransaction()
            .replace(R.id.location_selection_fragment_container, mapFragment).commit();
        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Store location data.
        writeLocationToBundle(bundle);
        // The location is written before the superclass call. onCreateView prefers this bundle
        // over the arguments.
        super.onSaveInstanceState(bundle);
    }
}
