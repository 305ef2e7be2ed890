/*
 * Drains a shared queue of region ids, loads each region description through the owning ApiCache
 * and keeps only those marked as protected areas. Several collectors can share one queue, because
 * polling is synchronized on it.
 */
package de.mirorix.api;

import de.mirorix.objects.RegionDescription;

import java.util.Queue;
import java.util.Vector;

class ProtectedAreaCollector implements Runnable {
	final ApiCache owner;
	final Queue<String> regionIds;
	final Vector<RegionDescription> protectedAreas;

	ProtectedAreaCollector(final ApiCache owner, final Queue<String> regionIds, final Vector<RegionDescription> protectedAreas) {
		this.owner = owner;
		this.regionIds = regionIds;
		this.protectedAreas = protectedAreas;
	}

	@Override
	public void run() {
		while (true) {
			final String regionId;
			synchronized (this.regionIds) {
				regionId = this.regionIds.poll();
			}
			// poll returns null on an empty queue, which ends this worker.
			if (regionId == null) {
				break;
			}
			final RegionDescription region = this.owner.getRegionDescription(regionId);
			if (region != null && region.isProtectedArea()) {
				// Vector's synchronized add lets parallel collectors append to the same result
				// list.
				this.protectedAreas.add(region);
			}
		}
	}
}
