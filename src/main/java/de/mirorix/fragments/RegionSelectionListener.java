package de.mirorix.fragments;

import de.mirorix.objects.Region;

import java.util.List;

/**
 * Changes report both the old and the new list, while clearing is a separate callback without
 * arguments.
 */
public interface RegionSelectionListener {
	/**
	 * Informiert, dass die aktuelle Auswahl der Regionen anders ist, als bisher.
	 * 
	 * @param oldSelectedRegions
	 *          Bisher ausgewählte Regionen
	 * @param newSelectedRegions
	 *          Neu ausgewählte Regionen
	 */
	public void onRegionsChanged(List<Region> oldSelectedRegions, List<Region> newSelectedRegions);

	/**
	 * Meldet, dass die Auswahl der Regionen gelöscht worden ist.
	 */
	public void onRegionsCleared();
}
