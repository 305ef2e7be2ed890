/*
 * Host callback that receives the offline map entries the user chose to delete.
 */
package de.mirorix.fragments;

import de.mirorix.saveoffline.OfflineEntryManager.OfflineMapEntry;

import java.util.Set;

public interface OfflineMapsListener {
	void onMapEntriesDeleted(Set<OfflineMapEntry> entries);
}
