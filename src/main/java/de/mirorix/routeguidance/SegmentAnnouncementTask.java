/*
 * Runs a delayed GuidanceController announcement; announceSegment still drops it unless the
 * segment is the tracker's current one.
 */
package de.mirorix.routeguidance;

class SegmentAnnouncementTask implements Runnable {
    final GuidanceController presenter;
    final RouteSegment segment;

    SegmentAnnouncementTask(GuidanceController presenter, RouteSegment segment) {
        this.presenter = presenter;
        this.segment = segment;
    }

    @Override
    public void run() {
        presenter.announceSegment(segment);
    }
}
