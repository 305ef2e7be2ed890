/*
 * Map fragment whose marker menu offers a single action, using the marker as the location, which
 * reports to the MarkerLocationFragment held in owner.
 */
package de.mirorix.fragments;

import com.google.android.gms.maps.model.Marker;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.maps.MarkerAction;

/**
 * Fragment zum Reagieren auf Marker.
 *
 */
public class MarkerActionsFragment extends MapMarkerFragment {

  final MarkerLocationFragment owner;

  public MarkerActionsFragment() {
    // The no-argument form, used when the framework re-creates the fragment, leaves owner null.
    this(null);
  }

  MarkerActionsFragment(MarkerLocationFragment parent) {
    super();
    owner = parent;
  }

  @Override
  public MarkerAction[] getMarkerActions(Marker marker) {
    return new MarkerAction[] { new MarkerAction(getString(R.string.Als_Standort_verwenden), new UseAsLocationAction(
        this, marker))  };
  }

}
