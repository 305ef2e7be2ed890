/*
 * Receives the map selection view from MapTypeDialog when it is confirmed or cancelled.
 */
package de.mirorix.fragments;

import de.mirorix.maps.MapSelectionListView;

public interface MapTypeListener {

	void onMapTypeSelected(MapSelectionListView view);

}
