package de.mirorix.tools;

import de.mirorix.objects.TourOrPoi;

import java.util.Set;

/**
 * The screen bound to the {@link ContentCollectorService}.
 */
interface CollectorListener {

    /** a POI was collected */
    void addItem(TourOrPoi item);

    /** the collector's POIs are loaded */
    void addItems(Set<TourOrPoi> items);

    /** the list needs a refresh */
    void clearRoute();

    /** a goal was reached */
    void onCollectorStopped();
}
