/*
 * Worker pool that turns queued object ids into detailed tours or POIs. It calls the owning
 * ApiCache and passes the stored objectId as the second argument of each lookup.
 */
package de.mirorix.api;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.saveoffline.WorkerPool;

import java.util.Queue;

class DetailedObjectCache extends WorkerPool<String, DetailedTourOrPoi> {
	final ApiCache owner;
	final String objectId;

	DetailedObjectCache(final ApiCache owner, final int workerCount, final Queue<String> ids, final String objectId) {
		super(workerCount, ids);
		this.owner = owner;
		this.objectId = objectId;
	}

	@Override
	protected DetailedTourOrPoi processItem(final String item) {
		return this.owner.getDetailedTourOrPoi(item, this.objectId);
	}
}
