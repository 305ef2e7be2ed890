package de.mirorix.api;

import de.mirorix.bundles.TourSearch;
import de.mirorix.objects.TourOrPoi;

import java.util.List;

/**
 * Narrows search hits by the options of the list they were found in.
 */
public final class ResultListHelper {

    private ResultListHelper() {
    }

    /**
     * Removes, in place, the hits that the list's own filters (ids, sources, regions, the date range
     * of conditions) would drop, as ElementLoaderTask does for the list's elements. Other hits keep
     * their order. Without options nothing is removed.
     */
    public static void apply(List<TourOrPoi> results, TourSearch listOptions) {
        if (results == null || listOptions == null) {
            return;
        }
        ElementLoaderTask.filterByArguments(results, listOptions);
    }
}
