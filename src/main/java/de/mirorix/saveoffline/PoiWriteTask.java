/*
 * Worker that writes each queued child POI as a JSON file through the owning job's writeJson and
 * returns no result.
 */
package de.mirorix.saveoffline;

import de.mirorix.objects.DetailedTourOrPoi;

import java.util.Queue;

class PoiWriteTask extends WorkerPool<DetailedTourOrPoi, Void> {
    final OoiOfflineJob owner;

    PoiWriteTask(OoiOfflineJob owner, Queue<DetailedTourOrPoi> queue) {
        super(queue);
        this.owner = owner;
    }

    @Override
    protected Void processItem(DetailedTourOrPoi poi) {
        owner.writeJson(poi);
        return null;
    }
}
