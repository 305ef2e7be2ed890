/*
 * Reports a TEASER aspect once for each public list item that comes into view. onScroll walks the
 * visible positions from first to first+count-1, looks each item up in the adapter, and skips any
 * id already in shownIds. The set belongs to this listener instance and nothing here empties it,
 * so each id is reported at most once per listener.
 */
package de.mirorix.tracing;

import android.widget.AbsListView;

import de.mirorix.adapters.TourOrPoiAdapter;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.DebugLog;

import java.util.HashSet;
import java.util.Set;

public class TeaserScrollListener implements AbsListView.OnScrollListener {

    private TourOrPoiAdapter adapter;
    private AspectTracker tracker;
    private Set<String> shownIds;

    public TeaserScrollListener(TourOrPoiAdapter adapter) {
        this.adapter = adapter;

        this.tracker = AspectTracker.getInstance();
        this.shownIds = new HashSet<>();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int first, int count, int total) {
        for (int idx = 0; idx < count; idx++) {
            // Stops when the visible position passes the adapter's item count, so getItem is only
            // called with valid positions.
            if (adapter.getCount() <= (idx + first))
                break;

            TourOrPoi nextObj = (TourOrPoi) adapter.getItem(idx + first);
            // Non-public items are skipped here as well, since trackAspect would drop them anyway
            // for an id-requiring aspect.
            if (!nextObj.isPublicContent() || shownIds.contains(nextObj.getId()))
                continue;

            DebugLog.error(this.getClass(), "not contained... added " + nextObj.getId());

            // The id is marked as shown before tracking, so it is not sent again even if tracking
            // is disabled or skipped.
            shownIds.add(nextObj.getId());
            tracker.trackAspect(AspectX.TEASER, nextObj);
        }
    }


}
