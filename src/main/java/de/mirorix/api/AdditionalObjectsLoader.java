/*
 * Fetches detailed records for a set of tours or POIs, chunk by chunk, through the owning ApiCache
 * and collects them into a result set supplied by the caller. It then hands that whole result set
 * to the cache for saving. It runs as a Runnable, so the caller can read the shared output set
 * after the run ends.
 */
package de.mirorix.api;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class AdditionalObjectsLoader implements Runnable {

    AdditionalObjectsLoader(final ApiCache owner, final Set<? extends TourOrPoi> objects, final Set<DetailedTourOrPoi> updatedObjects) {
        this.owner = owner;
        this.objects = objects;
        this.updatedObjects = updatedObjects;
    }

    @Override
    public void run() {

        DebugLog.debug(getClass(), "loadAdditionalObjects(): updating " + this.objects.size() + " elements ...");

        if (this.objects.size() > 0) {
            final List<String> ids = new ArrayList<String>();
            for (final TourOrPoi obj : this.objects) {
                ids.add(obj.getId());
            }

            // request the detailed objects chunk by chunk
            final String[] splitArray = RequestUtils.chunkIds(ids);
            // Each chunk of ids becomes one getVerboseOois request. A null or empty answer is
            // skipped, so a chunk that fails just adds nothing.
            for (int i = 0; i < splitArray.length; i++) {
                final Set<DetailedTourOrPoi> list = this.owner.getVerboseOois(splitArray[i]);
                if (list != null && list.size() > 0) {
                    DebugLog.debug(getClass(), "loadAdditionalObjects(): loaded " + this.objects.size() + " update elements from web...");
                    this.updatedObjects.addAll(list);
                }
            }
        }
        DebugLog.debug(getClass(), "loadAdditionalObjects(): finally caching " + this.updatedObjects.size() + " elements...");

        // Saving runs even when objects was empty, so anything updatedObjects already held is
        // still persisted.
        this.owner.saveAllDetailedPois(this.updatedObjects);
    }

    final Set<? extends TourOrPoi> objects;
    final Set<DetailedTourOrPoi> updatedObjects;
    final ApiCache owner;
}
